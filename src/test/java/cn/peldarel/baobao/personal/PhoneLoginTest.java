/*
 * Robolectric tests of phone-number login on PhoneLoginActivity against ApiServer. requestCode
 * opens the screen, enters a number, taps the code button and waits for the code-sent toast;
 * logInWith types a code and taps login. The tests cover the code button following the number's
 * length, a new user going on to profile editing, a wrong code's server error, and the info tab
 * checking the nickname before it uploads a picked avatar.
 */
package cn.peldarel.baobao.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import cn.peldarel.adk.core.widget.TitleBar;
import cn.peldarel.adk.data.UserProfileData;
import cn.peldarel.adp.lib.util.BitmapUtils;
import cn.peldarel.baobao.personal.phonelogin.PhoneLoginActivity;
import cn.peldarel.baobao.personal.phonelogin.PhoneLoginInfoFragment;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.data.User;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PhoneLoginTest extends AppTest {

    /**
     * Set by requestCode or by a test itself; the helpers act on the screen launched last.
     */
    private PhoneLoginActivity activity;

    private void requestCode(String phone) {
        activity = launch(PhoneLoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.phone_input)).setText(phone);
        activity.findViewById(R.id.count_down).performClick();
        // Waiting for the code-sent toast ensures the server has issued a code before lastCode is
        // read.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void logInWith(String code) {
        ((EditText) activity.findViewById(R.id.phone_vcode)).setText(code);
        // The login button has to be enabled once both the number and the code are filled.
        assertTrue(activity.findViewById(R.id.login).isEnabled());
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void codeButtonFollowsTheNumberAndANewUserGoesOnToProfileFilling() {
        activity = launch(PhoneLoginActivity.class, new Intent());
        assertEquals(activity.getString(R.string.phone_login), ((TitleBar) activity.findViewById(R.id.title_bar)).getText());
        EditText phone = activity.findViewById(R.id.phone_input);
        // A 7-digit number leaves the code button disabled; the 11-digit number enables it.
        phone.setText("1380013");
        assertFalse(activity.findViewById(R.id.count_down).isEnabled());
        phone.setText("13800138000");
        assertTrue(activity.findViewById(R.id.count_down).isEnabled());

        requestCode("13800138000");
        // Right after a code is requested, the code button is disabled again.
        assertFalse(activity.findViewById(R.id.count_down).isEnabled());
        // lastCode is the code the server issued, so this is the right one.
        logInWith(server.lastCode());

        ShadowActivity shadow = shadowOf(activity);
        // The next screen starts only after the login answer arrives, so the test waits for it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(PersonalEditLoginActivity.class.getName(), next.intent.getComponent().getClassName());
        // A new user is sent to PersonalEditLoginActivity with request code 31.
        assertEquals(31, next.requestCode);
        // The login goes out as type "4", and its tdBlackBox starts with the app package and a
        // colon.
        assertEquals("4", server.requests("u/login").get(0).params.get("type"));
        assertTrue(server.requests("u/login").get(0).params.get("tdBlackBox").startsWith("cn.peldarel.sweetcone:"));

        // Returning RESULT_OK from profile editing makes the login screen finish with RESULT_OK
        // too.
        shadow.receiveResult(next.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void aWrongCodeShowsTheServersError() {
        requestCode("13800138000");
        // Picks a code other than the issued one: 111111 if 000000 was issued, otherwise 000000.
        logInWith(server.lastCode().equals("000000") ? "111111" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the error.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoTabChecksTheNicknameThenSendsThePickedAvatar() throws Exception {
        logIn("token-a", "小红");
        activity = launch(PhoneLoginActivity.class, new Intent());
        // Scans all attached fragments. The last PhoneLoginInfoFragment found is kept, and info
        // stays null if there is none.
        PhoneLoginInfoFragment info = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            info = f instanceof PhoneLoginInfoFragment ? (PhoneLoginInfoFragment) f : info;
        }

        // With no nickname or avatar given yet, submit is refused and the screen stays open.
        info.submit();
        assertFalse(activity.isFinishing());

        User profile = new User();
        profile.userBase.nickName = "小红";
        // Results are fed to the fragment by request code: 6 with a User as profile data carrying
        // the nickname, 8 with the sex under an empty-key extra, and 103 with the picked image's
        // bytes.
        info.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("data", (UserProfileData) profile));
        info.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("", "女"));
        byte[] jpeg = BitmapUtils.toBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 85);
        info.onActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("data", jpeg));
        info.submit();

        waitFor(() -> !server.requests("u/upload").isEmpty());
        // The avatar upload goes out as type "3".
        assertEquals("3", server.requests("u/upload").get(0).params.get("type"));
        // the avatar's key is one of the hidden ones, so the server finds no file
        waitFor(() -> "没有文件".equals(ShadowToast.getTextOfLatestToast()));
        // The loading indicator is hidden again after the failed upload.
        assertFalse(loadingShown(activity));
    }
}
