/*
 * Receives Weixin SDK callbacks for payment, login and other responses such as sharing. onCreate
 * and onNewIntent hand the intent to the SDK, which calls onResp. onResp shows a payment toast,
 * reports successful non-login, non-payment-failure results through ShareResultReporter, passes
 * login and other responses to the registered listener, then closes the activity. The listener is
 * held through a static weak reference, so the registering object must stay strongly referenced
 * until the callback arrives.
 */
package cn.peldarel.baobao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.peldarel.adk.base.mananger.BuildConfigHolder;
import cn.peldarel.adp.lib.util.UiUtils;
import cn.peldarel.baobao.share.ShareResultReporter;
import cn.peldarel.baobao.wxapi.WxCallbackHelper.RespListener;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WxBaseActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi = null;
    /**
     * Because this field is static, one listener serves all instances and subclasses.
     * DefaultWxEntryActivity.setResponseListener writes this same field.
     */
    private static WeakReference<RespListener> responseListener;

    public static void setResponseListener(RespListener listener){
        // Replaces any earlier listener. A null listener is wrapped too and later yields no
        // callback.
        responseListener = new WeakReference<RespListener>(listener);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, BuildConfigHolder.getInstance().getConfig().weixinAppId, false);
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            // The exception is only logged. No response is dispatched, and the activity stays
            // open, since finish runs only from onResp.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String toastString;
            switch (baseResp.errCode) {
                // Only success reports a share result.
                case BaseResp.ErrCode.ERR_OK:
                    toastString = "支付成功";
                    ShareResultReporter.create(this, "").report();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    toastString = "支付取消";
                    break;
                default:
                    toastString = "支付失败";
                    break;
            }
            UiUtils.showToast(this, toastString);
        }else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // on login callback
            if(responseListener != null) {
                // Login results go only to the listener and are not reported. They are forwarded
                // only if a listener was set and has not been collected.
                RespListener listener =  responseListener.get();
                if(listener!=null) {
                    listener.onResponse(baseResp);
                }
            }
        } else {
            // Any other type, such as a share result, is reported only on success. The listener
            // then gets the response whatever its errCode.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ShareResultReporter.create(this, "").report();
                    break;
                default:
                    break;
            }

            if(responseListener != null) {
                RespListener listener =  responseListener.get();
                if(listener!=null) {
                    listener.onResponse(baseResp);
                }
            }
        }
        // Closes the activity after every response type.
        finish();
    }
}
