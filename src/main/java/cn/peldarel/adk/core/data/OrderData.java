/*
 * A plain Serializable holder. The nested WeixinOrder is Serializable too, so an OrderData with
 * its weixin fields filled can be serialized as a whole.
 */
package cn.peldarel.adk.core.data;

import java.io.Serializable;

/** An order: WeChat's pay request fields, or Alipay's order string. */
public class OrderData implements Serializable {
    public String orderId;
    public WeixinOrder weixin;
    public String ali;

    public static class WeixinOrder implements Serializable {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;
    }
}
