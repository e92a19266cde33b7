/*
 * Robolectric tests of binding a phone number on PhoneNumActivity as it moves through its states:
 * number input, confirm dialog, code entry, and bound. checkNumber logs in, opens the screen,
 * submits a number and waits for the phone-check request. sendPin confirms the dialog and waits
 * for code entry, and submitPin types a code and submits it. The tests cover an illegal number's
 * error clearing once a good number is taken, binding then unbinding a new number, and a wrong
 * code's server error.
 */
package cn.peldarel.baobao.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.baobao.personal.phonenum.PhoneNumActivity;
import cn.peldarel.baobao.res.R;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhoneNumActivityTest extends AppTest {

    private PhoneNumActivity activity;

    /**
     * Reads the current text of a TextView, by id, on the screen under test.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void checkNumber(String number) throws Exception {
        logIn("token-phone", "小林");
        activity = launch(PhoneNumActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.phone_input)).setText(number);
        activity.findViewById(R.id.action).performClick();
        // checkNumber only waits for the u/phonecheck request, so callers must wait for whatever
        // state they expect next.
        waitFor(() -> !server.requests("u/phonecheck").isEmpty());
    }

    private void sendPin() {
        waitFor(() -> activity.findViewById(R.id.confirm_dialog).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.confirm_ok).performClick();
        // sendPin returns only once the code-entry state is visible.
        waitFor(() -> activity.findViewById(R.id.state_code).getVisibility() == View.VISIBLE);
    }

    private void submitPin(String pin) {
        ((EditText) activity.findViewById(R.id.code_input)).setText(pin);
        activity.findViewById(R.id.submit).performClick();
    }

    @Test
    public void anIllegalNumberShowsTheErrorUntilAGoodOneIsTaken() throws Exception {
        // 12345 is refused: the illegal-number text shows, and the input state stays visible.
        checkNumber("12345");
        waitFor(() -> activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.personal_profile_phone_num_illegal), text(R.id.error));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.state_input).getVisibility());

        ((EditText) activity.findViewById(R.id.phone_input)).setText("13900139002");
        activity.findViewById(R.id.action).performClick();
        waitFor(() -> activity.findViewById(R.id.confirm_dialog).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void aNewNumberIsBoundWithTheCodeAndThenUnbound() throws Exception {
        checkNumber("13900139000");
        sendPin();
        // The server's last issued code is the correct one.
        submitPin(server.lastCode());

        waitFor(() -> activity.findViewById(R.id.state_bound).getVisibility() == View.VISIBLE);
        // The bound number shows on screen and is stored in UserManager.
        assertEquals("13900139000", text(R.id.bound_phone));
        assertEquals("13900139000", UserManager.getInstance().getPhoneNum());

        // The same action button now unbinds after a confirm dialog. The screen then finishes,
        // UserManager forgets the number, and exactly one unbind request is made.
        activity.findViewById(R.id.action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertNull(UserManager.getInstance().getPhoneNum());
        assertEquals(1, server.requests("u/phoneunbind").size());
    }

    @Test
    public void aWrongCodeShowsTheServersError() throws Exception {
        checkNumber("13900139001");
        sendPin();
        // Picks a code other than the issued one: 111111 if 000000 was issued, otherwise 000000.
        submitPin(server.lastCode().equals("000000") ? "111111" : "000000");

        waitFor(() -> activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // The server's error text is shown while the code-entry state stays visible.
        assertEquals("验证码错误", text(R.id.error));
        assertTrue(activity.findViewById(R.id.state_code).getVisibility() == View.VISIBLE);
    }
}
