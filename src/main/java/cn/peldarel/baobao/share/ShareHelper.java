/*
 * Builds a WeChat API object with the configured app id and sends share requests to it;
 * shareWeixin and shareMoments differ only in the target scene, chat session or timeline.
 */
package cn.peldarel.baobao.share;

import android.app.Activity;

import cn.peldarel.adk.base.mananger.BuildConfigHolder;
import cn.peldarel.adk.data.ShareBbidData;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;

/**
 * Shares a link to WeChat friends or moments; the answer comes back through the WeChat entry
 * screen. QQ results go to the given listener.
 */
public class ShareHelper {
    private final IWXAPI wxApi;
    private final IUiListener qqListener;

    public ShareHelper(Activity activity, IUiListener qqListener) {
        this.qqListener = qqListener;
        wxApi = WXAPIFactory.createWXAPI(activity, BuildConfigHolder.getInstance().getConfig().weixinAppId);
    }

    public boolean shareWeixin(ShareBbidData.ShareItem item) {
        return send(item, SendMessageToWX.Req.WXSceneSession);
    }

    public boolean shareMoments(ShareBbidData.ShareItem item) {
        return send(item, SendMessageToWX.Req.WXSceneTimeline);
    }

    private boolean send(ShareBbidData.ShareItem item, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = scene;
        // The item's text fills both title and description.
        req.title = item.text;
        req.description = item.text;
        req.webpageUrl = item.link;
        // Returns sendReq's result unchanged.
        return wxApi.sendReq(req);
    }
}
