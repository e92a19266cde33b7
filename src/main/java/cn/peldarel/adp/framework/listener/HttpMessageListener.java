/*
 * A MessageListener subtype that only binds the listener to one command.
 */
package cn.peldarel.adp.framework.listener;

public abstract class HttpMessageListener extends MessageListener {

    public HttpMessageListener(int cmd) {
        super(cmd);
    }
}
