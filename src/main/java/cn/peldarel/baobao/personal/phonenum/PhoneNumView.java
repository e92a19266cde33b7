/*
 * Inflates the phone binding layout and wraps its parts: three state panels of which setState
 * shows one, an action button, an error line and an inline confirm panel. Inner classes read their
 * widgets from the shared root, and six buttons report to the activity, which tells them apart
 * through the getters. The country row instead starts PhoneNumCountryActivity with request code
 * 11, whose result the activity passes back through setCountry.
 */
package cn.peldarel.baobao.personal.phonenum;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adk.data.CountryData;
import cn.peldarel.baobao.res.R;

/**
 * The phone binding screen's views. State 0: country and number; 1: the code; 2: the bound
 * number. Its buttons report to the activity's onClick.
 */
public class PhoneNumView {
    private final View root;
    private final TitleBar titleBar;
    private final Button actionButton;
    private final TextView errorText;
    private final View[] stateViews;
    private int state = 0;
    public final PhoneInputView phoneInputView;
    public final CodeInputView codeInputView;
    public final PhoneNumDisplay phoneNumDisplay;
    public final ConfirmDialog confirmDialog;

    public PhoneNumView(final BaseActivity activity) {
        // Inflated without a parent, so the activity must attach getRootView itself.
        root = LayoutInflater.from(activity).inflate(R.layout.phone_num_layout, null);
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        titleBar.setText(R.string.personal_profile_phone_bind);
        actionButton = (Button) root.findViewById(R.id.action);
        errorText = (TextView) root.findViewById(R.id.error);
        // The array order must match the state numbers, since setState shows the panel whose index
        // equals the state.
        stateViews = new View[]{root.findViewById(R.id.state_input), root.findViewById(R.id.state_code),
                root.findViewById(R.id.state_bound)};
        // The inner views are created only after root is set, because their field initializers
        // look up widgets in it.
        phoneInputView = new PhoneInputView();
        codeInputView = new CodeInputView();
        phoneNumDisplay = new PhoneNumDisplay();
        confirmDialog = new ConfirmDialog();
        for (View v : new View[]{actionButton, codeInputView.resendButton, codeInputView.submitButton,
                phoneNumDisplay.changeButton, confirmDialog.cancelButton, confirmDialog.confirmButton}) {
            v.setOnClickListener(activity);
        }
        root.findViewById(R.id.country_sel).setOnClickListener(
                v -> activity.startActivityForResult(new Intent(activity, PhoneNumCountryActivity.class), 11));
        // Starts in the input state with no error shown.
        setState(0, false);
    }

    public View getRootView() {
        return root;
    }

    public int getState() {
        return state;
    }

    public void setState(int state, boolean animate) {
        this.state = state;
        for (int i = 0; i < stateViews.length; i++) {
            // A state outside 0 to 2 hides all three panels.
            stateViews[i].setVisibility(i == state ? View.VISIBLE : View.GONE);
        }
        // The code panel has its own submit and resend buttons, so the shared action button is
        // hidden there; it reads unbind in the bound state and next otherwise.
        actionButton.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        actionButton.setText(state == 2 ? R.string.personal_profile_phone_unbind : R.string.submit_next);
        // Any earlier error is cleared on every state change.
        errorText.setVisibility(View.GONE);
    }

    public Button getActionButton() {
        return actionButton;
    }

    public void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    public void onBound() {
        // Clears the error and the entered code so a later binding starts with an empty field.
        errorText.setVisibility(View.GONE);
        codeInputView.codeEdit.setText("");
    }

    public void onPinSent() {
        codeInputView.codeEdit.setText("");
        // Focus moves to the cleared field so the user can type the new code.
        codeInputView.codeEdit.requestFocus();
    }

    /** Asks whether to send a code; status 2 means the number is bound to another account. */
    public void showConfirmDialog(int status, String fullPhoneNum) {
        // The message string takes the full number as its format argument; any status other than 2
        // gives the plain send-code question.
        confirmDialog.messageText.setText(root.getResources().getString(
                status == 2 ? R.string.personal_profile_phone_bound_other : R.string.personal_profile_phone_send_pin,
                fullPhoneNum));
        errorText.setVisibility(View.GONE);
        confirmDialog.root.setVisibility(View.VISIBLE);
    }

    public void hideConfirmDialog() {
        confirmDialog.root.setVisibility(View.GONE);
    }

    public void setTitle(int resId) {
        titleBar.setText(resId);
    }

    public void setCountry(CountryData country) {
        // country must not be null; its code then replaces the +86 fallback in getCountryCode.
        phoneInputView.country = country;
        phoneInputView.countryText.setText(country.mCountryName + " " + country.mCode);
    }

    public class PhoneInputView {
        private final TextView countryText = (TextView) root.findViewById(R.id.country);
        private final EditText phoneEdit = (EditText) root.findViewById(R.id.phone_input);
        private CountryData country;

        public String getCountryCode() {
            return country == null ? "+86" : country.mCode;
        }

        public String getPhoneNum() {
            return phoneEdit.getText().toString();
        }

        public EditText getPhoneEdit() {
            return phoneEdit;
        }
    }

    public class CodeInputView {
        private final TextView phoneText = (TextView) root.findViewById(R.id.code_phone);
        private final EditText codeEdit = (EditText) root.findViewById(R.id.code_input);
        private final Button resendButton = (Button) root.findViewById(R.id.resend);
        private final Button submitButton = (Button) root.findViewById(R.id.submit);

        public void setPhoneNum(String phoneNum) {
            phoneText.setText(phoneNum);
        }

        public String getCode() {
            // The code is returned exactly as typed, without trimming or checks.
            return codeEdit.getText().toString();
        }

        public Button getResendButton() {
            return resendButton;
        }

        public Button getSubmitButton() {
            return submitButton;
        }
    }

    public class PhoneNumDisplay {
        private final TextView phoneText = (TextView) root.findViewById(R.id.bound_phone);
        private final Button changeButton = (Button) root.findViewById(R.id.change);

        public void setPhoneNum(String phoneNum) {
            phoneText.setText(phoneNum);
        }

        public Button getChangeButton() {
            return changeButton;
        }
    }

    public class ConfirmDialog {
        /**
         * This root is the confirm panel, not the whole layout; it is declared first so the fields
         * below are looked up inside it.
         */
        private final View root = PhoneNumView.this.root.findViewById(R.id.confirm_dialog);
        private final TextView messageText = (TextView) root.findViewById(R.id.confirm_text);
        private final Button cancelButton = (Button) root.findViewById(R.id.confirm_cancel);
        private final Button confirmButton = (Button) root.findViewById(R.id.confirm_ok);

        public Button getCancelButton() {
            return cancelButton;
        }

        public Button getConfirmButton() {
            return confirmButton;
        }
    }
}
