/*
 * Checks MallActivity against the server's item list and payment requests, plus the two WeChat
 * callback activities. openMall logs in, reaches the mall through MainActivity's entry_mall and
 * waits until the adapter holds four items; item clicks then place orders. Outcomes are read from
 * the requests the server recorded (pay/order and pay/result with their pType and pResult) and
 * from toasts and dialogs. Some tests launch MallActivity or an entry activity with a hand-built
 * Intent instead of going through the main screen.
 */
package cn.peldarel.sweetcone.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.pay.message.PayResponsedMessage;
import cn.peldarel.baobao.wxapi.PayOrderHelper;
import cn.peldarel.baobao.wxapi.WxCallbackHelper;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.wxapi.WXEntryActivity;
import cn.peldarel.sweetcone.wxapi.WXPayEntryActivity;
import cn.peldarel.testsupport.AppTest;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MallActivityTest extends AppTest {

    private String uid;
    private MallActivity mall;
    /**
     * Set by openMall and used by buy; a test that relaunches the mall must reassign it.
     */
    private ListView list;

    private void openMall() throws Exception {
        uid = logIn("token-mall", "买家");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.entry_mall).performClick();
        // The mall is launched with the very intent MainActivity started for result, so its extras
        // match a real open.
        mall = launch(MallActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        list = mall.findViewById(R.id.itemlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    /**
     * The position goes straight to performItemClick, with no header offset added.
     */
    private void buy(int position) {
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void theListShowsTheServersItems() throws Exception {
        openMall();
        // A freshly logged-in buyer shows a balance of 0.
        assertEquals("余额 0 金币", ((TextView) mall.findViewById(R.id.charge_des)).getText().toString());
        // Position 3 is the last of the four items.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("6000金币", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("298元", ((TextView) row.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void anAlipayOrderReachesTheServerAndUnpaidReportsResult2() throws Exception {
        openMall();
        buy(1);
        waitFor(() -> !server.requests("pay/result").isEmpty());
        // Without wx_pay chosen, both the order and the result carry pType "2", and an unpaid
        // order reports pResult "2".
        assertEquals("2", server.requests("pay/order").get(0).params.get("pType"));
        assertEquals("2", server.requests("pay/result").get(0).params.get("pType"));
        assertEquals("2", server.requests("pay/result").get(0).params.get("pResult"));
    }

    @Test
    public void aBannedUserAndAHighPricedItemUnderWeChatPayGetTheirToasts() throws Exception {
        openMall();
        mall.findViewById(R.id.wx_pay).performClick();
        // With wx_pay chosen, item 3 is refused with pay_only_ali.
        buy(3);
        assertEquals(mall.getString(R.string.pay_only_ali), ShadowToast.getTextOfLatestToast());

        server.setBanned(uid, true);
        // The mall is relaunched after the ban. Item 1 then gets ban_user_buy, and the empty
        // pay/order list shows that neither refusal sent an order.
        mall = launch(MallActivity.class, new Intent());
        list = mall.findViewById(R.id.itemlist);
        waitFor(() -> list.getAdapter() != null);
        buy(1);
        assertEquals(mall.getString(R.string.ban_user_buy), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("pay/order").isEmpty());
    }

    @Test
    public void weChatPayShowsNotInstalled() throws Exception {
        openMall();
        mall.findViewById(R.id.wx_pay).performClick();
        buy(1);
        waitFor(() -> "微信未安装！".equals(ShadowToast.getTextOfLatestToast()));
        // With wx_pay chosen, the order reaches the server with pType "3" before the not-installed
        // toast.
        assertEquals("3", server.requests("pay/order").get(0).params.get("pType"));
    }

    @Test
    public void theWeChatPayEntryReportsAPaidPendingOrderAndTheMallShowsTheShareDialog() throws Exception {
        openMall();
        // The order goes out directly as message 1033000 with pType 3 and itemId 2. Its response
        // data becomes the pending order that WXPayEntryActivity reports on.
        BBBaseHttpMessage<?> order = new BBBaseHttpMessage<>(1033000);
        order.addParam("pType", 3);
        order.addParam("itemId", 2);
        PayOrderHelper.setPendingOrder(((PayResponsedMessage) sendAndWait(order)).mData);

        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle extras = new Bundle();
        // The response is serialised into extras the way the entry activity receives it.
        resp.toBundle(extras);
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, new Intent().putExtras(extras));

        assertTrue(entry.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // errCode 0 reports pResult "1", and the account ends with 600 coins.
        assertEquals("1", server.requests("pay/result").get(0).params.get("pResult"));
        assertEquals(600, server.user(uid).getInt("coins"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pyq_share));
    }

    @Test
    public void theWeChatEntryHandsAuthToTheRegisteredListenerAndToastsPayments() {
        List<BaseResp> got = new ArrayList<>();
        // The listener records every response handed to it.
        WxCallbackHelper.RespListener listener = got::add;
        WxCallbackHelper.registerListener(listener);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code";
        Bundle extras = new Bundle();
        auth.toBundle(extras);
        WXEntryActivity entry = launch(WXEntryActivity.class, new Intent().putExtras(extras));

        assertTrue(entry.isFinishing());
        assertEquals("wx-code", ((SendAuth.Resp) got.get(0)).code);

        // a response delivered to a running entry as a new intent
        ActivityController<WXEntryActivity> running = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
        PayResp pay = new PayResp();
        pay.errCode = -2;
        extras = new Bundle();
        pay.toBundle(extras);
        running.newIntent(new Intent().putExtras(extras));
        // The pay response with errCode -2 is toasted as 支付取消 and isn't given to the listener,
        // which still holds only the auth response.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(running.get().isFinishing());
        assertEquals(1, got.size());
    }

    @Test
    public void aFriendShareWhosePictureFailsToLoadStillEndsTheSpinner() throws Exception {
        openMall();
        // With assets.example down, the share picture can't load.
        server.setHostDown("assets.example", true);
        // back from binding WeChat: the share dialog opens
        mall.onActivityResult(49, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_share).performClick();
        assertTrue(loadingShown(mall));

        // Waiting for the logo request first ensures the failed load has happened before the
        // spinner is checked.
        waitFor(() -> !server.requests("static/img/logo.png").isEmpty());
        waitFor(() -> !loadingShown(mall));
    }

    @Test
    public void theRuleDialogShowsTheRawText() throws Exception {
        // The setting is changed before openMall, so the mall reads it when it loads.
        server.settings.put("timeLimitFlag", 1);
        openMall();
        mall.findViewById(R.id.rule).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        // Start and end are checked exactly, the trailing newline included, so the text must be
        // shown as the server gives it.
        assertTrue(text, text.startsWith("两人团活动规则\n1. "));
        assertTrue(text.endsWith("限参加一次。\n"));
    }
}
