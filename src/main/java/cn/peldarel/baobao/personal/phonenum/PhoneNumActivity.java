/*
 * Runs a phone-number binding screen over PhoneNumView states 0, 1 and 2, using PhoneNumManager to
 * send requests. onClick reads the current state and input views, stores values in the manager and
 * calls one of its request methods. A single listener registered for four commands sends every
 * response to handleResponse, which drops other senders' replies by tag and updates bindStatus,
 * the view, UserManager and analytics events. A check response with status 3 binds at once, other
 * statuses open a confirm dialog whose confirm asks for a code, and the code response moves to
 * state 1. A bind response moves to state 2, and an unbind response finishes.
 */
package cn.peldarel.baobao.personal.phonenum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.data.CountryData;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.SystemUtils;
import cn.peldarel.adp.lib.util.UiUtils;
import cn.peldarel.baobao.dialog.DialogHelper;
import cn.peldarel.baobao.message.PhoneNumCheckMessage;
import cn.peldarel.baobao.res.R;

import com.umeng.analytics.MobclickAgent;

public class PhoneNumActivity extends BaseActivity {


    private PhoneNumView phoneNumView = null;

    private PhoneNumManager phoneNumManager = null;
    /**
     * Read from the "from" extra in initState; only the value 0 makes a successful bind response
     * finish the activity.
     */
    private int from = -1;

    /**
     * With a non-Activity context the intent goes through startActivity, so req is unused and no
     * result comes back.
     */
    public static void start(Context context, boolean forceBind, int req) {
        Intent intent = new Intent(context, PhoneNumActivity.class);
        intent.putExtra("force_bind", forceBind);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, req);
        }else{
            context.startActivity(intent);
        }
    }

    /**
     * One listener for four commands; handleResponse tells them apart by getCmd().
     */
    public void registerListeners() {
        registerListener(1003006, responseListener);
        registerListener(1003008, responseListener);
        registerListener(1003007, responseListener);
        registerListener(1003005, responseListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumView = new PhoneNumView(this);
        phoneNumManager = new PhoneNumManager();
        // The activity's unique id is handed to the manager; handleResponse compares it with each
        // response's original tag.
        phoneNumManager.setUniqueId(getUniqueId());
        setContentView(phoneNumView.getRootView());
        // Listeners are registered before initState, which may show the input keyboard.
        registerListeners();
        initState();
    }

    /**
     * The 0 passed here is not used for routing; the real commands are given in registerListeners.
     */
    private HttpMessageListener responseListener = new HttpMessageListener(0) {

        @Override
        public void onMessage(ResponsedMessage msg) {
            handleResponse((HttpResponsedMessage) msg);
        }
    };

    public void handleResponse(HttpResponsedMessage msg) {
        // The tag filter runs before hideProgressBar, so other senders' replies do not touch this
        // screen's bar.
        if (msg.getOrginalMessage() != null && msg.getOrginalMessage().getTag() != getUniqueId()) {
            return;
        }
        hideProgressBar();
        if (msg.hasError()) {
            // A bind error is shown inline on the view; errors for the other commands go to a
            // toast.
            if (msg.getCmd() == 1003006) {
                phoneNumView.showError(msg.getErrorString());
            } else {
                showToast(msg.getErrorString());
            }
            return;
        }
        switch (msg.getCmd()) {
            case 1003006:
                phoneNumManager.bindStatus = 3;
                phoneNumView.setState(2, true);
                phoneNumView.phoneNumDisplay.setPhoneNum(phoneNumManager.getPhoneNum());
                phoneNumView.onBound();
                UserManager.getInstance().setPhoneNum(phoneNumManager.getPhoneNum());
                MobclickAgent.onEvent(AppConfig.getContext(), "phonenum_bind");
                UserManager.getInstance().setStatus(0);
                // The result is set at once and again in the runnable, and the activity finishes
                // 2000 ms later with the bound view still showing.
                if (from == 0) {
                    setResult(RESULT_OK);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            PhoneNumActivity.this.finish();
                        }
                    }, 2000);
                }
                break;
            case 1003008:
                phoneNumManager.bindStatus = 2;
                phoneNumView.setState(1, true);
                phoneNumView.codeInputView.setPhoneNum(phoneNumManager.getFullPhoneNum());
                MobclickAgent.onEvent(AppConfig.getContext(), "phonenum_gen");
                UiUtils.showToast(PhoneNumActivity.this, "");
                phoneNumView.onPinSent();
                break;
            case 1003007:
                phoneNumManager.bindStatus = 0;
                UserManager.getInstance().setPhoneNum(null);
                MobclickAgent.onEvent(AppConfig.getContext(), "phonenum_unbind");
                finish();
                break;
            case 1003005:
                int status = ((PhoneNumCheckMessage)msg).getStatus();
                // Status 9 shows the illegal-number error and returns before bindStatus is
                // changed.
                if(status == 9){
                    phoneNumView.showError(getResources().getString(R.string.personal_profile_phone_num_illegal));
                    return;
                }

                phoneNumManager.bindStatus = 1;
                // Status 3 repeats the bind-success steps of case 1003006 but never schedules the
                // delayed finish.
                if (status == 3) {
                    UserManager.getInstance().setPhoneNum(phoneNumManager.getPhoneNum());
                    phoneNumManager.bindStatus = 3;
                    phoneNumView.setState(2, true);
                    phoneNumView.phoneNumDisplay.setPhoneNum(phoneNumManager.getPhoneNum());
                    phoneNumView.onBound();
                    UserManager.getInstance().setPhoneNum(phoneNumManager.getPhoneNum());
                    MobclickAgent.onEvent(AppConfig.getContext(), "phonenum_bind");
                    UserManager.getInstance().setStatus(0);
                } else {
                    // Every status other than 3 and 9 shows the confirm dialog with the full
                    // number; its confirm button sends requestPin.
                    phoneNumView.showConfirmDialog(status, phoneNumManager.getFullPhoneNum());
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The state is read once before dispatch, so the action button's meaning follows the view
        // state at the time of the click.
        int state = phoneNumView.getState();
        if (v == phoneNumView.getActionButton()) {
            if (state == 0) {
                // The country code and number are copied into the manager before checkPhone, which
                // works from the stored values.
                phoneNumManager.setCountryCode(phoneNumView.phoneInputView.getCountryCode());
                phoneNumManager.setPhoneNum(phoneNumView.phoneInputView.getPhoneNum());
                phoneNumManager.checkPhone();
                showProgressBar();
            } else if (state == 2) {
                // Unbinding waits for the confirm dialog, and the progress bar appears only once
                // the user confirms.
                DialogHelper.showConfirmDialog(this, false, getResources().getString(R.string.personal_profile_phone_unbind_title), getResources().getString(R.string.personal_profile_phone_unbind_content),
                        new Runnable() {
                            @Override
                            public void run() {
                                showProgressBar();
                                phoneNumManager.unbind();
                            }
                        }, null, "", "");
            }
        } else if (v == phoneNumView.confirmDialog.getCancelButton()) {
            phoneNumView.hideConfirmDialog();
        } else if (v == phoneNumView.confirmDialog.getConfirmButton()) {
            phoneNumView.hideConfirmDialog();
            phoneNumManager.requestPin();
            showProgressBar();
        } else if (v == phoneNumView.codeInputView.getResendButton()) {
            //重新获取验证码
            phoneNumManager.requestPin();
            showProgressBar();
        } else if (v == phoneNumView.codeInputView.getSubmitButton()) {
            // The typed code is stored before bind() so the bind request carries it.
            phoneNumManager.setPinCode(phoneNumView.codeInputView.getCode());
            phoneNumManager.bind();
            showProgressBar();
        } else if (v == phoneNumView.phoneNumDisplay.getChangeButton()) {//更改手机号
            // Starts a fresh instance with forceBind and request code 10; when it returns
            // RESULT_OK, case 10 finishes this one too.
            PhoneNumActivity.start(this, true, 10);
        }
    }


    private void initState() {
        String phone = UserManager.getInstance().getPhoneNum();
        boolean forceBind = getIntent().getBooleanExtra("force_bind", false);
        from = getIntent().getIntExtra("from", -1);
        // A stored number shows the bound display unless forceBind asks for a new number.
        if (StringUtils.isNotEmpty(phone) && !forceBind) {
            phoneNumView.setState(2, true);
            phoneNumView.phoneNumDisplay.setPhoneNum(phone);
        } else {
            // The 300 ms delay gives the input view time to be laid out before the keyboard is
            // requested for it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.showSoftKeyPad(PhoneNumActivity.this, phoneNumView.phoneInputView.getPhoneEdit());
                }
            }, 300);
        }
        // forceBind changes the title whichever branch ran above.
        if (forceBind) {
            phoneNumView.setTitle(R.string.personal_profile_phone_change);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    finish();
                    break;
                // A request 11 result supplies a CountryData under "data"; its mCode replaces the
                // manager's country code, and a null intent changes nothing.
                case 11:
                    if (data != null) {
                        CountryData country = (CountryData) data.getSerializableExtra("data");
                        phoneNumView.setCountry(country);
                        phoneNumManager.setCountryCode(country.mCode);
                    }
                    break;
            }
        }
    }
}
