/*
 * Wraps the WeChat SDK in two calls. The install check builds an API client with the app-wide
 * WeChat app id from BuildConfigHolder. Paying builds a client for the order's own app id,
 * registers it, copies the order's prepaid fields into a PayReq and sends it.
 */
package cn.peldarel.adk.pay.weixin;

import android.app.Activity;
import android.content.Context;

import cn.peldarel.adk.base.mananger.BuildConfigHolder;
import cn.peldarel.adk.core.data.OrderData;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat Pay: hands the order's pay request to the WeChat app. */
public class WeixinPay {

    public static boolean isWxInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, BuildConfigHolder.getInstance().getConfig().weixinAppId).isWXAppInstalled();
    }

    public static boolean pay(Activity activity, OrderData.WeixinOrder order) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, order.appId);
        api.registerApp(order.appId);
        PayReq req = new PayReq();
        req.appId = order.appId;
        req.partnerId = order.partnerId;
        req.prepayId = order.prepayId;
        req.nonceStr = order.nonceStr;
        req.timeStamp = order.timeStamp;
        req.packageValue = order.packageValue;
        req.sign = order.sign;
        // The boolean says only whether the SDK accepted the request; the payment outcome is not
        // reported by this method.
        return api.sendReq(req);
    }
}
