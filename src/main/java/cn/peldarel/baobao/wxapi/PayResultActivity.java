/*
 * Shows and reports the outcome of a Weixin payment. The SDK delivers the result through
 * handleIntent, which calls back onReq or onResp on this activity. The order to report must
 * already be in currentOrder, which PayOrderHelper sets. onResp shows a toast, reports success or
 * failure for the stored order, and then closes the activity.
 */
package cn.peldarel.baobao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.peldarel.adk.R;
import cn.peldarel.adk.base.mananger.BuildConfigHolder;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.data.OrderData;
import cn.peldarel.adp.lib.util.UiUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayResultActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private TextView statusView;
    /**
     * Shared by every instance and by subclasses. While it is null, no result is reported.
     */
    public static OrderData currentOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, BuildConfigHolder.getInstance().getConfig().weixinAppId);
        // Passes the launching intent to the SDK, which calls back onReq or onResp.
        wxApi.handleIntent(getIntent(), this);
        statusView = (TextView) findViewById(R.id.pay_status);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest result before handling it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type show nothing and only close the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String toastString;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    toastString = "支付成功";
                    if (currentOrder != null) {
                        // 上报支付结果
                        BBBaseHttpMessage msg = new BBBaseHttpMessage<>(1033001);
                        msg.addParam("pType", 3);
                        msg.addParam("orderId", currentOrder.orderId);
                        msg.addParam("pResult", 1);
                        MessageRouter.getInstance().send(msg);
                    }
                    break;
                // A cancel shows a toast but sends no report.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    toastString = "支付取消";
                    break;
                default:
                    toastString = "支付失败";

                    if (currentOrder != null) {
                        // 上报支付结果
                        BBBaseHttpMessage msg = new BBBaseHttpMessage<>(1033001);
                        msg.addParam("pType", 3);
                        msg.addParam("orderId", currentOrder.orderId);
                        msg.addParam("pResult", 2);
                        MessageRouter.getInstance().send(msg);
                    }
                    break;
            }
            UiUtils.showToast(this, toastString);
        }

        // Runs for every response, so the screen closes after each callback.
        finish();
    }
}
