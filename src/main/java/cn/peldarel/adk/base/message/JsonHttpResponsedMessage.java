package cn.peldarel.adk.base.message;

import cn.peldarel.adp.framework.message.HttpResponsedMessage;

import org.json.JSONObject;

/**
 * An answer of the form {"errno":0,"errmsg":"",...payload}: a non-zero errno is the error and
 * errmsg its text; on success subclasses read the payload.
 */
public class JsonHttpResponsedMessage extends HttpResponsedMessage {

    public JsonHttpResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeInBackGround(int cmd, byte[] body) throws Exception {
        JSONObject json = new JSONObject(new String(body, "UTF-8"));
        setError(json.optInt("errno", -1));
        setErrorString(json.optString("errmsg"));
        if (!hasError()) {
            decodeLogicInBackGround(cmd, json);
        }
    }

    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
    }
}
