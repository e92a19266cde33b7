/*
 * The mall screen loads the item list when it opens and shows it through one of two adapters,
 * chosen by the server's timeLimitFlag. The user picks Alipay or WeChat Pay, the screen requests
 * an order, and it hands the returned order to the matching payment SDK. A pay result for the
 * first group-buy item can reveal a share button and open a share dialog. Sharing needs a bound
 * WeChat account; without one the screen opens WithdrawActivity with request code 49 and reopens
 * the dialog when it returns RESULT_OK. The three HTTP listeners share mallData, payType,
 * pendingGroupon and the dialog fields, and they must be registered before the first request is
 * sent.
 */
package cn.peldarel.sweetcone.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.image.ImageOptions;
import cn.peldarel.adk.core.data.OrderData;
import cn.peldarel.adk.core.data.PayResultData;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.widget.BBListView;
import cn.peldarel.adk.data.ShareBbidData;
import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.adk.pay.ali.AliPay;
import cn.peldarel.adk.pay.weixin.WeixinPay;
import cn.peldarel.adk.pay.message.PayResponsedMessage;
import cn.peldarel.adk.pay.message.PayResultResMessage;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpMessage;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.LogUtils;
import cn.peldarel.baobao.share.ShareHelper;
import cn.peldarel.baobao.wxapi.PayOrderHelper;
import cn.peldarel.baobao.wxapi.WxCallbackHelper;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.data.MallData;
import cn.peldarel.sweetcone.data.MallItem;
import cn.peldarel.sweetcone.data.MallItemTitle;
import cn.peldarel.sweetcone.mall.adapter.GrouponAdapter;
import cn.peldarel.sweetcone.mall.adapter.MallItemAdapter;
import cn.peldarel.sweetcone.mall.message.MallItemListResponseMsg;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements WxCallbackHelper.RespListener so that onResponse receives WeChat share results once
 * buildShareData has registered this activity.
 */
public class MallActivity extends BaseActivity implements WxCallbackHelper.RespListener {

    private BBListView listView;
    private TextView chargeDescView;
    private TextView ruleView;
    private TextView grouponShareView;
    private View grouponView;
    private TextView grouponCoinView;
    private TextView grouponPriceView;

    private TextView aliPayView;
    private TextView wxPayView;

    private Handler handler = new Handler();

    /**
     * Holds the item data in both display modes, because onItemClick resolves clicked positions
     * through this adapter even when grouponAdapter is the one attached to the list.
     */
    private MallItemAdapter itemAdapter;

    /**
     * Attached to the list only when the item-list response has timeLimitFlag 1.
     */
    private GrouponAdapter grouponAdapter;

    /**
     * Stays null until the first item-list response arrives. After that, the pay result writes
     * tgShareUrl into it and the WeChat-binding return writes bolBindWx into it.
     */
    private MallData mallData;

    // 2 = Alipay, 3 = WeChat Pay
    private int payType = 2;

    /**
     * Set to true only by the prompt dialog's charge button and reset to false by every list-item
     * click, so a purchase made from the list never reveals the share button.
     */
    private boolean pendingGroupon = false;

    /**
     * Holds the latest order response; the WeChat path also passes it to PayOrderHelper as the
     * pending order.
     */
    private OrderData orderData;

    /**
     * Handles responses with id 1033001. The outcome code is read from the pResult parameter of
     * the original request, not from the response body.
     */
    private HttpMessageListener payResultListener = new HttpMessageListener(1033001) {

        @Override
        public void onMessage(ResponsedMessage responses) {
            handlePayResult((HttpResponsedMessage) responses);
        }

        public void handlePayResult(HttpResponsedMessage responsedMessage) {
            String result = (String) ((HttpMessage) (responsedMessage.getOrginalMessage()))
                    .getParams().get("pResult");
            PayResultData data = ((PayResultResMessage) responsedMessage).getData();
            // Integer.parseInt throws NumberFormatException when pResult is missing or not
            // numeric.
            int pResult = Integer.parseInt(result);

            // Only pResult 1 changes the screen; any other value is ignored.
            if (pResult == 1) {
                // The URL is stored on mallData so the share button and onActivityResult can
                // reopen the same link later, and the dialog opens at once.
                if (StringUtils.isNotEmpty(data.tgShareUrl)) {
                    mallData.tgShareUrl = data.tgShareUrl;
                    showShareDialog(data.tgShareUrl);
                }
                if(mallData != null && mallData.itemListTg !=null && mallData.itemListTg.item!=null &&
                        mallData.itemListTg.item.size() >0){
                    // The share button appears only when the paid item's name equals the first
                    // group-buy item's name and the purchase began in the prompt dialog. For
                    // example, buying that same item from the list leaves pendingGroupon false, so
                    // no button appears.
                    if ((data.itemName!=null) && data.itemName.equals(mallData.itemListTg.item.get(0).name)
                            && pendingGroupon) {
                        grouponShareView.setVisibility(View.VISIBLE);
                        grouponShareView.setOnClickListener(MallActivity.this);
                        MobclickAgent.onEvent(AppConfig.getContext(), "groupon_2_100_payresult");
                    }
                }
            }
        }
    };

    /**
     * Handles order-creation responses with id 1033000, the id that requestPay sends.
     */
    private HttpMessageListener payListener = new HttpMessageListener(1033000) {

        @Override
        public void onMessage(ResponsedMessage responses) {
            handlePayOrder((HttpResponsedMessage) responses);
        }

        public void handlePayOrder(HttpResponsedMessage responsedMessage) {
            // Hides the spinner that requestPay showed, whether the request succeeded or failed.
            hideProgressBar();

            if (responsedMessage.hasError()) {
                showToast(responsedMessage.getErrorString());
            } else if (responsedMessage.getOrginalMessage().getTag() == getUniqueId()) {
                PayResponsedMessage resMessage = (PayResponsedMessage) responsedMessage;
                orderData = resMessage.mData;
                // A WeChat payload takes precedence when both payloads are present. If WeChat is
                // not installed, only a toast is shown and the order is not paid.
                if (orderData.weixin != null) {
                    if (!WeixinPay.isWxInstalled(MallActivity.this)) {
                        showToast("微信未安装！");
                    } else {
                        WeixinPay.pay(MallActivity.this, orderData.weixin);
                        // Registered as the pending order after the WeChat pay call, so the WeChat
                        // callback side can match it.
                        PayOrderHelper.setPendingOrder(orderData);
                    }
                } else if (orderData.ali != null) {
                    AliPay.pay(MallActivity.this,orderData);
                } else {
                    // A response with neither payload is only logged, and the user sees nothing.
                    LogUtils.log("pay new no valid rsp");
                }
            }
        }
    };
    /**
     * Handles item-list responses with id 1044001, the id that requestItemList sends.
     */
    private HttpMessageListener itemListListener = new HttpMessageListener(1044001) {

        @Override
        public void onMessage(ResponsedMessage responses) {
            handleItemList((HttpResponsedMessage) responses);
        }

        public void handleItemList(HttpResponsedMessage responsedMessage) {
            if (responsedMessage.hasError()) {
                showToast(responsedMessage.getErrorString());
            } else if (responsedMessage instanceof MallItemListResponseMsg
                    && responsedMessage.getOrginalMessage().getTag() == getUniqueId()) {
                mallData = ((MallItemListResponseMsg) responsedMessage).getData();

                if (mallData != null) {
                    // With timeLimitFlag 1, the rule link is shown and the list uses
                    // grouponAdapter. Any other value hides the rule link and attaches
                    // itemAdapter. itemAdapter receives the data in both cases.
                    if (mallData.timeLimitFlag == 1) {
                        ruleView.setVisibility(View.VISIBLE);
                        ruleView.setOnClickListener(MallActivity.this);
                        grouponAdapter.setData(mallData);
                        itemAdapter.setData(mallData);
                        listView.setAdapter(grouponAdapter);

                    } else {
                        ruleView.setVisibility(View.GONE);
                        ruleView.setOnClickListener(null);

                        itemAdapter.setData(mallData);
                        listView.setAdapter(itemAdapter);
                    }
                    chargeDescView.setText(mallData.chargeDesc);

                    // tgShareFlag 1 shows the share button straight away, without waiting for a
                    // group-buy payment.
                    if (mallData.tgShareFlag == 1) {
                        grouponShareView.setVisibility(View.VISIBLE);
                        grouponShareView.setOnClickListener(MallActivity.this);
                    } else {
                        grouponShareView.setVisibility(View.GONE);
                        grouponShareView.setOnClickListener(null);
                    }
                    // The group-buy banner uses only the first item of itemListTg. Its name and
                    // desc fill the string resource, which is rendered as HTML, and the price
                    // shows priceStr as given.
                    if (mallData.itemListTg != null && mallData.itemListTg.item != null
                            && mallData.itemListTg.item.size() > 0) {
                        grouponView.setVisibility(View.VISIBLE);
                        grouponView.setOnClickListener(MallActivity.this);
                        MallItem mallItem = mallData.itemListTg.item.get(0);
                        grouponCoinView.setText(Html.fromHtml(getString(R.string.mall_groupon_charge_item,
                                mallItem.name, mallItem.desc)));
                        grouponPriceView.setText(mallItem.priceStr);
                    } else {
                        grouponView.setVisibility(View.GONE);
                        grouponView.setOnClickListener(null);

                    }
                }

            }
        }
    };

    /**
     * Each dialog field is null while its dialog is not shown. Close buttons and dismiss listeners
     * reset the fields, and the share and prompt dialogs refuse to open a second copy while their
     * field is set.
     */
    private Dialog ruleDialog = null;
    private Dialog promptDialog = null;
    private Dialog shareDialog = null;


    /**
     * Created lazily in buildShareData, and only when the product type is 0.
     */
    private ShareHelper shareHelper;

    private boolean momentsShared = false;
    /**
     * Rebuilt every time the share dialog opens; redirectToLogin also sends it to the login flow.
     */
    private ShareBbidData shareData;

    /**
     * The listeners are registered before initViews, because initViews sends the item-list request
     * and its response must find a listener.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mall_activity);

        registerListener(itemListListener);
        registerListener(payListener);
        registerListener(payResultListener);

        initViews();

    }

    /**
     * Binds the views, preselects the payment view that matches the default payType (Alipay for
     * 2), creates both adapters, and then requests the item list.
     */
    private void initViews() {

        grouponCoinView = (TextView) findViewById(R.id.grouponcoin);
        grouponPriceView = (TextView) findViewById(R.id.grouponprice);
        grouponView = findViewById(R.id.groupon);
        grouponShareView = (TextView) findViewById(R.id.grouponshare);
        ruleView = (TextView) findViewById(R.id.rule);
        chargeDescView = (TextView) findViewById(R.id.charge_des);

        listView = (BBListView) findViewById(R.id.itemlist);

        aliPayView = (TextView) findViewById(R.id.ali_pay);
        wxPayView = (TextView) findViewById(R.id.wx_pay);
        if(payType==2){
            aliPayView.setSelected(true);
        }else{
            wxPayView.setSelected(true);
        }

        aliPayView.setOnClickListener(this);
        wxPayView.setOnClickListener(this);

        // Item clicks on the list go to this activity's onItemClick.
        listView.setOnItemClickListener(this);
        itemAdapter = new MallItemAdapter(this);
        grouponAdapter = new GrouponAdapter(this);

        requestItemList();
    }

    /**
     * The ban check runs first, title rows are skipped, and then the payment method is checked.
     * For example, with payType 3 and isHighPrice 1 the user gets a toast and no order; after
     * switching to Alipay (payType 2) the same item is requested.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing the flag marks this purchase as a list purchase, so payResultListener will not
        // reveal the share button for it.
        pendingGroupon = false;
        MallItem item = (MallItem) itemAdapter.getItem(position);
        if (mallData.isBan == 1){
            showToast(getResources().getString(R.string.ban_user_buy));
            return;
        }else {
            if (!(item instanceof MallItemTitle)){
                // high-priced items can only be paid with Alipay
                if (payType == 3 && item.isHighPrice == 1){
                    showToast(getResources().getString(R.string.pay_only_ali));
                }else {
                    requestPay(item);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from binding WeChat in the withdraw screen
        if (requestCode == 49 && resultCode == RESULT_OK){
            // Marks WeChat as bound on the local data, so the reopened share dialog's buttons
            // share instead of launching WithdrawActivity again.
            mallData.bolBindWx = 1;
            showShareDialog(mallData.tgShareUrl);
        }
    }


    /**
     * The two payment views act as a radio pair, with one selected at a time. payType is read only
     * when the next order is requested.
     */
    @Override
    public void onClick(View view) {
        if (view == aliPayView){
            payType = 2;
            wxPayView.setSelected(false);
            aliPayView.setSelected(true);
        }else if (view == wxPayView){
            payType = 3;
            wxPayView.setSelected(true);
            aliPayView.setSelected(false);
        }else if (view == ruleView){
            showRuleDialog();
        }else if (view == grouponShareView){
            // Reopens the share dialog with the URL stored from the item list or the latest pay
            // result.
            showShareDialog(mallData.tgShareUrl);
        }else if (view == grouponView){
            showPromptDialog();
        }
    }

    /**
     * Sends the list request with no parameters; itemListListener handles the reply.
     */
    private void requestItemList() {
        BBBaseHttpMessage httpMessage = new BBBaseHttpMessage(1044001);
        sendMessage(httpMessage);
    }

    /**
     * A null item is ignored without showing the spinner. Otherwise the request carries the
     * current payType and the item id, and payListener handles the reply and hides the spinner.
     */
    private void requestPay(MallItem mallItem) {
        if (mallItem != null) {
            showProgressBar();
            BBBaseHttpMessage httpMessage = new BBBaseHttpMessage(1033000);
            httpMessage.addParam("pType", payType);
            httpMessage.addParam("itemId", mallItem.itemId);
            sendMessage(httpMessage);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(handler);
        super.onDestroy();
    }

    /**
     * Opens the mall for a result, using the caller's request code.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, MallActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the raw rule text as UTF-8, one line at a time, and appends "\n" after each line, so
     * the text keeps its line breaks and ends with a newline. A read error is printed, and
     * whatever was read before it is still shown.
     */
    private void showRuleDialog() {
        View view = LayoutInflater.from(MallActivity.this).inflate(R.layout.dialog_show_rule, null);
        TextView content = (TextView) view.findViewById(R.id.content);

        StringBuilder strBuilder = new StringBuilder(1024);
        BufferedReader reader = null;
        try {
            InputStream in = this.getResources().openRawResource(R.raw.bb_activity_rule);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while (true) {
                String temp = reader.readLine();
                if (temp == null) {
                    break;
                }
                strBuilder.append(temp);
                strBuilder.append("\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        content.setText(strBuilder.toString());
        view.findViewById(R.id.gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ruleDialog != null) {
                    ruleDialog.dismiss();
                    // The field is cleared here as well as in the dismiss listener, so the
                    // reference is gone right after the button is pressed.
                    ruleDialog = null;
                }
            }
        });

        ruleDialog = new AlertDialog.Builder(this).create();
        ruleDialog.setCanceledOnTouchOutside(true);
        ruleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ruleDialog = null;
            }
        });
        // The dialog is shown before its window content is set, so the inflated view replaces the
        // layout AlertDialog installs when it is first shown; the width comes from a dimension
        // resource.
        Window window = ruleDialog.getWindow();
        if (window != null) {
            ruleDialog.show();
            window.setWindowAnimations(R.style.share_dialog_center_style);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppConfig.getContext().getResources().getDimensionPixelOffset(R.dimen.default_gap_600);
            window.setAttributes(lp);
            window.setContentView(view);
        }
    }

    /**
     * Returns early if a share dialog is already open. Otherwise it rebuilds shareData for the
     * given URL and shows a dialog with close, moments and friend buttons.
     */
    private void showShareDialog(String url) {
        if (null != shareDialog) {
            return;
        }
        shareData =  buildShareData(url,"两人团5折购买特权，就差你了！");
        View view = LayoutInflater.from(MallActivity.this).inflate(R.layout.dialog_groupon_share, null);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
            }
        });
        // Shares to WeChat moments (shareTo 1) when WeChat is bound. Otherwise it opens
        // WithdrawActivity with request code 49, the code onActivityResult checks. The dialog
        // closes in both cases.
        view.findViewById(R.id.pyq_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mallData.bolBindWx == 1) {
                    MobclickAgent.onEvent(AppConfig.getContext(), "groupon_2_100_share", "pyq");
                    shareTo(1);
                } else {
                    MobclickAgent.onEvent(AppConfig.getContext(), "groupon_2_100_share_gotowithdraw");
                    WithdrawActivity.startForResult(MallActivity.this, 49, 1000);
                }
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
            }
        });
        // Shares to a WeChat friend (shareTo 0) when WeChat is bound, and otherwise takes the same
        // WithdrawActivity path as the moments button.
        view.findViewById(R.id.wx_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mallData.bolBindWx == 1) {
                    MobclickAgent.onEvent(AppConfig.getContext(), "groupon_2_100_share", "wx");
                    shareTo(0);
                } else {
                    MobclickAgent.onEvent(AppConfig.getContext(), "groupon_2_100_share_gotowithdraw");
                    WithdrawActivity.startForResult(MallActivity.this, 49, 1000);
                }
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
            }
        });
        shareDialog = new AlertDialog.Builder(this).create();
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                shareDialog = null;
            }
        });
        Window window = shareDialog.getWindow();
        if (window != null) {
            shareDialog.show();
            window.setWindowAnimations(R.style.share_dialog_center_style);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppConfig.getContext().getResources().getDimensionPixelOffset(R.dimen.default_gap_600);
            window.setAttributes(lp);
            window.setContentView(view);
        }
    }


    /**
     * Returns early while a prompt is already open. Newlines in the string resource become "<br/>"
     * because Html.fromHtml drops plain line breaks.
     */
    private void showPromptDialog() {
        if (null != promptDialog) {
            return;
        }
        View view = LayoutInflater.from(MallActivity.this).inflate(R.layout.dialog_groupon_prompt, null);
        ((TextView)view.findViewById(R.id.content)).setText(Html.fromHtml(getString(R.string.mall_groupon_prompt).replace("\n", "<br/>")));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                    promptDialog = null;
                }
            }
        });
        view.findViewById(R.id.goto_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the order is requested, so the later pay result can
                // recognise this purchase as a group-buy purchase.
                pendingGroupon = true;
                MobclickAgent.onEvent(AppConfig.getContext(), "groupon_2_100_paynew");
                if (promptDialog != null) {
                    promptDialog.dismiss();
                    promptDialog = null;
                }
                // Orders the first group-buy item, but only when it exists and the user is not
                // banned.
                if (mallData != null && mallData.itemListTg != null && mallData.itemListTg.item != null
                        && mallData.itemListTg.item.size() > 0) {
                    MallItem item = mallData.itemListTg.item.get(0);
                    if (mallData.isBan == 1) {
                        showToast(getResources().getString(R.string.ban_user_buy));
                    }else{
                        requestPay(item);
                    }
                }
            }
        });
        promptDialog = new AlertDialog.Builder(this).create();
        promptDialog.setCanceledOnTouchOutside(true);
        promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                promptDialog = null;
            }
        });
        Window window = promptDialog.getWindow();
        if (window != null) {
            promptDialog.show();
            window.setWindowAnimations(R.style.share_dialog_center_style);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppConfig.getContext().getResources().getDimensionPixelOffset(R.dimen.default_gap_600);
            window.setAttributes(lp);
            window.setContentView(view);
        }
    }

    /**
     * A non-zero product type posts an AppEvent with code 4001 that carries shareData, finishes
     * this activity, and returns true so the caller stops sharing. A product type of 0 returns
     * false and does nothing else.
     */
    private boolean redirectToLogin() {
        boolean needLogin = false;
        if (UserManager.getInstance().getProductType() != 0) {
            needLogin = true;
            AppEvent appEvent = new AppEvent(4001, this.getApplicationContext());
            appEvent.from = 0;
            appEvent.data = shareData;
            EventBus.getDefault().post(appEvent);
            finish();
        }
        return needLogin;
    }

    // 0 = WeChat friend, 1 = WeChat moments
    private void shareTo(int type) {
        // Returning false from redirectToLogin means the product type is 0, which is the same
        // condition under which buildShareData created shareHelper.
        if (type == 0) {
            if (null == shareData) {
                return;
            }
            // The type is set before redirectToLogin, so the event it posts carries the chosen
            // target.
            shareData.type = 0;
            if (redirectToLogin()) {
                return;
            }
            showProgressBar();
            // With a picture URL, the image is loaded through ImageLoader first, and the share and
            // spinner hiding happen when the load ends; a failed or cancelled load shares as
            // without a picture.
            if (StringUtils.isNotEmpty(shareData.weixin.picUrl)) {
                ImageLoader.getInstance().loadImage(shareData.weixin.picUrl, ImageOptions.defaultOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        shareHelper.shareWeixin(shareData.weixin);
                        hideProgressBar();
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        shareHelper.shareWeixin(shareData.weixin);
                        hideProgressBar();
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        shareHelper.shareWeixin(shareData.weixin);
                        hideProgressBar();
                    }

                    // Nothing happens at load start; the spinner is already showing.
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }
                });
            }else {
                shareHelper.shareWeixin(shareData.weixin);
                hideProgressBar();
            }

        } else if (type == 1) {
            // The moments path shows no spinner and loads no picture, and it stores the helper's
            // return value in momentsShared.
            if (shareData != null) {
                shareData.type = 1;
                if (redirectToLogin()) {
                    return;
                }
                momentsShared = shareHelper.shareMoments(shareData.moments);
            }
        }
    }

    /**
     * Only WeChat send-message responses are handled. OK, user-cancel and comm errors each get a
     * toast; other error codes are silent.
     */
    @Override
    public void onResponse(BaseResp baseResp) {
        if (baseResp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
            if (resp.errCode == SendMessageToWX.Resp.ErrCode.ERR_OK) {
                MobclickAgent.onEvent(AppConfig.getContext(),"groupon_2_100_share_suncess");
                showToast(R.string.share_success);
            } else if (resp.errCode == SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL) {
                showToast(R.string.share_cancel);
            } else if (resp.errCode == SendMessageToWX.Resp.ErrCode.ERR_COMM) {
                showToast(R.string.share_fail);
            }
        }
    }

    /**
     * The first call made while the product type is 0 registers this activity for WeChat callbacks
     * and creates shareHelper. With any other product type the helper stays null, and the next
     * call tries again. The QQ zone, moments and WeChat payloads all get the same picture, link
     * and title.
     */
    private ShareBbidData buildShareData(String url,String title){
        if (shareHelper == null) {
            if (UserManager.getInstance().getProductType() == 0) {
                WxCallbackHelper.registerListener(this);
                shareHelper = new ShareHelper(MallActivity.this, qqListener);
            }

        }
        ShareBbidData data = new ShareBbidData();
        data.qzone.picUrl = "http://assets.example/static/img/logo.png";
        data.qzone.link = url;
        data.qzone.text = title;
        data.moments.picUrl = "http://assets.example/static/img/logo.png";
        data.moments.link = url;
        data.moments.text = title;
        data.weixin.picUrl = "http://assets.example/static/img/logo.png";
        data.weixin.link = url;
        data.weixin.text = title;
        return data;
    }

    /**
     * Passed to ShareHelper; it maps each QQ share callback to a success, failure or cancel toast.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onError(UiError arg0) {
            showToast(R.string.share_fail);
        }

        @Override
        public void onComplete(Object arg0) {
            showToast(R.string.share_success);
        }

        @Override
        public void onCancel() {
            showToast(R.string.share_cancel);
        }
    };
}
