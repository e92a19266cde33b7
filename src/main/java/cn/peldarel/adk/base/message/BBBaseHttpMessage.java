package cn.peldarel.adk.base.message;

import cn.peldarel.adp.framework.message.HttpMessage;

import org.json.JSONObject;

/**
 * An app request: goes over HTTP, or as a CDP frame on the long connection under mSocketCmd.
 */
public class BBBaseHttpMessage<T> extends HttpMessage<T> {
    public int mSocketCmd = 0;
    private String cdpJson;

    public BBBaseHttpMessage(int cmd) {
        super(cmd);
    }

    /** The frame for the long connection: command, socket command and parameters. */
    public String genCDPJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("cmd", getCmd());
        json.put("socketCmd", mSocketCmd);
        json.put("params", new JSONObject(getParams()));
        cdpJson = json.toString();
        return cdpJson;
    }

    public String getCDPJson() {
        return cdpJson;
    }
}
