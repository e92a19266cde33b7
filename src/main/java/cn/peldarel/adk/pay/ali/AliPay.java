package cn.peldarel.adk.pay.ali;

import android.app.Activity;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.data.OrderData;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay: pays the order's Alipay string on a worker thread, then reports the result for the order
 * (1033001, pType 2): pResult 1 when Alipay answers "9000" (paid), else 2.
 */
public class AliPay {

    public static void pay(final Activity activity, final OrderData order) {
        new Thread(() -> {
            String result = new PayTask(activity).pay(order.ali, true);
            final int pResult = result.startsWith("resultStatus={9000}") ? 1 : 2;
            activity.runOnUiThread(() -> {
                BBBaseHttpMessage<?> msg = new BBBaseHttpMessage<>(1033001);
                msg.addParam("pType", 2);
                msg.addParam("orderId", order.orderId);
                msg.addParam("pResult", pResult);
                MessageRouter.getInstance().send(msg);
            });
        }).start();
    }
}
