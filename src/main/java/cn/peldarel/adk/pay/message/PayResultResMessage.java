/*
 * Decodes the pay-result response by turning the whole JSON object back into text and mapping it
 * into PayResultData; getData returns null until decoding has run.
 */
package cn.peldarel.adk.pay.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.core.data.PayResultData;
import cn.peldarel.adp.lib.util.JsonUtils;

import org.json.JSONObject;

/** The pay result answer (1033001). */
public class PayResultResMessage extends JsonHttpResponsedMessage {
    private PayResultData data;

    public PayResultResMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        // The whole object is mapped, not a nested member, so PayResultData's fields must match
        // the top-level keys.
        data = JsonUtils.fromJson(json.toString(), PayResultData.class);
    }

    public PayResultData getData() {
        return data;
    }
}
