/*
 * Decodes the picture upload response in the background and keeps its key field for getData.
 */
package cn.peldarel.baobao.submitManager;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;

import org.json.JSONObject;

/** The picture upload answer (1004003): the key of the stored picture. */
public class SubmitUploadImgResponsedMessage extends JsonHttpResponsedMessage {
    private String key;

    public SubmitUploadImgResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        // optString gives an empty string, not null, when key is absent.
        key = json.optString("key");
    }

    public String getData() {
        return key;
    }
}
