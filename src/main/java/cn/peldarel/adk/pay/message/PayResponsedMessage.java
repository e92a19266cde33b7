/*
 * Decodes the order response on the background decoding thread: the JSON's "order" member, read as
 * a string, is mapped into an OrderData kept in mData.
 */
package cn.peldarel.adk.pay.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;
import cn.peldarel.adk.core.data.OrderData;
import cn.peldarel.adp.lib.util.JsonUtils;

import org.json.JSONObject;

/** The order answer (1033000). */
public class PayResponsedMessage extends JsonHttpResponsedMessage {
    public OrderData mData;

    public PayResponsedMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeLogicInBackGround(int cmd, JSONObject json) throws Exception {
        // optString returns an empty string when "order" is absent, so what mData holds then
        // depends on JsonUtils.
        mData = JsonUtils.fromJson(json.optString("order"), OrderData.class);
    }
}
