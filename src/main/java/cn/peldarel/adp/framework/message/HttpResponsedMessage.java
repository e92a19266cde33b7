package cn.peldarel.adp.framework.message;

/**
 * The answer to an HttpMessage. Subclasses decode the body on the network thread.
 */
public class HttpResponsedMessage extends ResponsedMessage<byte[]> {

    public HttpResponsedMessage(int cmd) {
        super(cmd);
    }

    public void decodeInBackGround(int cmd, byte[] body) throws Exception {
    }
}
