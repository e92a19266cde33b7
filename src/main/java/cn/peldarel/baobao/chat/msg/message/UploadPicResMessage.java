/*
 * Decodes the picture upload response in the background, keeping only its url field for getData.
 */
package cn.peldarel.baobao.chat.msg.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;

import org.json.JSONObject;

/** The chat picture upload answer (1007004): the picture's URL. */
public class UploadPicResMessage extends JsonHttpResponsedMessage {
    private String url;

    public UploadPicResMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        // optString gives an empty string, not null, when the field is absent.
        url = json.optString("url");
    }

    public String getData() {
        return url;
    }
}
