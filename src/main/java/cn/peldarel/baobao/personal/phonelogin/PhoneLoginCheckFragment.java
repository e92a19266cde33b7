/*
 * First step of phone login: the user picks a country, enters a phone number, requests a
 * verification code and logs in with it. One click listener sends button taps to requestVCode, the
 * country picker or login. These send commands 1001004 and 1001001, and both replies reach one
 * HttpMessageListener registered in onCreateView, which branches on the command. A text watcher
 * enables login only when both fields are filled, and the code button only for a valid number
 * while no countdown runs. A successful login updates the stored uid, restarts sync, and then
 * either posts a registration event or returns RESULT_OK and closes the activity.
 */
package cn.peldarel.baobao.personal.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fraudmetrix.android.FMAgent;
import cn.peldarel.adk.base.mananger.AppForegroundMonitor;
import cn.peldarel.adk.base.mananger.ImageCacheManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.BaseFragment;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.connection.PollingController;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.data.CountryData;
import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.adk.strategy.StategySyncService;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.SystemUtils;
import cn.peldarel.baobao.personal.phonenum.PhoneNumCountryActivity;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.message.LoginResponsedMessage;
import cn.peldarel.sweetcone.sync.SyncService;

import org.greenrobot.eventbus.EventBus;

public class PhoneLoginCheckFragment extends BaseFragment {
    private EditText phoneInput = null;
    private EditText vcodeInput = null;
    private TextView countryText = null;
    private CuntdownButton countDownButton = null;
    private Button loginButton = null;
    private View countrySelectView = null;
    private CountryData country = null;

    /**
     * Shared by the three clickable views and dispatched by view identity.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == countDownButton) {
                requestVCode();
            } else if (view == countrySelectView) {
                PhoneNumCountryActivity.startFragmentActivityForResult(PhoneLoginCheckFragment.this, PhoneNumCountryActivity.class, null, 11);
            } else if (view == loginButton) {
                login();
            }
        }
    };

    /**
     * One listener serves both the code request and the login; the constructor's 0 is replaced by
     * the per-command registrations in onCreateView.
     */
    private HttpMessageListener messageListener = new HttpMessageListener(0) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleResponse((HttpResponsedMessage) responsedMessage);
        }

        public void handleResponse(HttpResponsedMessage resMessage) {
            // Loading is hidden on every reply, pairing with showLoading in login and
            // requestVCode.
            hideLoading();
            // Error replies only show the message, so a failed code request starts no countdown
            // and a failed login keeps the screen open.
            if (resMessage.hasError()) {
                showToast(resMessage.getErrorString());
            } else if (resMessage.getCmd() == 1001004) {
                // After the code is sent, the countdown starts and the keypad moves to the code
                // field.
                showToast("验证码已发送");
                countDownButton.startCountdown();
                SystemUtils.showSoftKeyPad(getActivity(), vcodeInput);
            } else if (resMessage.getCmd() == 1001001) {
                LoginResponsedMessage message = (LoginResponsedMessage) resMessage;
                // The login flag is set on every successful login, before the uid check.
                UserManager.getInstance().setHasLogin(1);
                // Only when updateUid returns true do the new uid, forced strategy sync, image
                // cache clear, poll request and user-info fetch run.
                if (UserManager.getInstance().updateUid(message.getUId())) {
                    UserManager.getInstance().updateNewUid(message.getUId());
                    StategySyncService.startForcedSync(getActivity());
                    ImageCacheManager.getInstance().clearCache();
                    PollingController.getInstance().requestPoll();
                    fetchUserInfo();
                }
                // These two steps run after every successful login, whether or not the uid was
                // updated.
                AppForegroundMonitor.resetResumeCounter();
                SyncService.restartSync(getActivity());
                // needReg 1 posts event 6026 carrying this activity, with needRegister set, and
                // leaves the activity open; any other value returns RESULT_OK and closes it.
                if (message.getNeedReg() == 1) {
                    AppEvent appEvent = new AppEvent(6026);
                    appEvent.activity = (BaseActivity) getActivity();
                    appEvent.needRegister = true;
                    EventBus.getDefault().post(appEvent);
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // One watcher is attached to both fields, so both are read again whenever either
            // changes.
            String phone = phoneInput.getText().toString();
            String vcodeString = vcodeInput.getText().toString();
            if (StringUtils.isNotEmpty(phone) && StringUtils.isNotEmpty(vcodeString)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
            // A valid number re-enables the code button only when no countdown is running, so
            // typing during a countdown cannot allow an early resend.
            if (isPhoneValid()) {
                if (!countDownButton.isCounting()) {
                    countDownButton.setEnabled(true);
                }
            } else {
                countDownButton.setEnabled(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.phone_login_check, container, false);
        countrySelectView = root.findViewById(R.id.country_sel);
        phoneInput = (EditText) root.findViewById(R.id.phone_input);
        vcodeInput = (EditText) root.findViewById(R.id.phone_vcode);
        countDownButton = (CuntdownButton) root.findViewById(R.id.count_down);
        loginButton = (Button) root.findViewById(R.id.login);

        countryText = (TextView) root.findViewById(R.id.country);
        // The starting country uses code +86 until the picker returns another country.
        country = new CountryData();
        country.mCountryName = "";
        country.mCode = "+86";
        setCountry(country);
        countDownButton.setOnClickListener(buttonClickListener);
        countrySelectView.setOnClickListener(buttonClickListener);
        loginButton.setOnClickListener(buttonClickListener);
        phoneInput.addTextChangedListener(textWatcher);
        vcodeInput.addTextChangedListener(textWatcher);
        // Both commands are registered to the same listener, which tells them apart by getCmd.
        registerListener(1001004, messageListener);
        registerListener(1001001, messageListener);
        SystemUtils.showSoftKeyPad(getActivity(), phoneInput);
        return root;
    }

    public void setCountry(CountryData data) {
        country = data;
        countryText.setText(country.mCountryName);
        isPhoneValid();
    }

    private void login() {
        String phone = phoneInput.getText().toString();
        String vcode = vcodeInput.getText().toString();
        // fmToken is fetched before the field check and sent as the tdBlackBox parameter.
        String fmToken = FMAgent.a(getActivity());

        // With either field empty, nothing is sent and no message is shown.
        if (StringUtils.isNotEmpty(phone) && StringUtils.isNotEmpty(vcode)) {
            showLoading();
            BBBaseHttpMessage message = new BBBaseHttpMessage(1001001);
            message.addParam("areaCode", country.mCode);
            message.addParam("", phone);
            // Every login request sends login=1 and type=4 along with the area code, number and
            // code.
            message.addParam("login", 1);
            message.addParam("verifyCode", vcode);
            message.addParam("type", 4);
            message.addParam("tdBlackBox", fmToken);
            sendMessage(message);
        }
    }

    private void requestVCode() {
        String phone = phoneInput.getText().toString();
        // Validity is checked again at click time, and the entered number is sent with the
        // selected area code.
        if (!isPhoneValid()) {
            showToast("");
        } else {
            showLoading();
            BBBaseHttpMessage message = new BBBaseHttpMessage(1001004);
            message.addParam("areaCode", country.mCode);
            message.addParam("", phone);
            sendMessage(message);
        }
    }

    private void fetchUserInfo() {
        // This request goes through MessageRouter; its reply, command 1003010, does not reach this
        // fragment's listener, which is registered only for 1001004 and 1001001.
        BBBaseHttpMessage message = new BBBaseHttpMessage(1003010);
        MessageRouter.getInstance().send(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 11 is the country picker; a missing result intent leaves the current
                // country in place.
                case 11:
                    if (data != null) {
                        CountryData country = (CountryData) data.getSerializableExtra("data");
                        setCountry(country);
                    }
                    break;

            }
        }
    }

    private boolean isPhoneValid() {
        String phone = phoneInput.getText().toString();
        // A number must be non-empty and all digits; under +86 it also needs exactly 11 digits, so
        // "13800000000" passes and the 10-digit "1380000000" fails, while other area codes accept
        // any length.
        return StringUtils.isNotEmpty(phone) && TextUtils.isDigitsOnly(phone) && (!"+86".equals(country.mCode) || phone.length() == 11);
    }

}
