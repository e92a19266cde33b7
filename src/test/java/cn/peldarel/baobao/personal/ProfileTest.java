/*
 * Robolectric tests of profile editing against ApiServer: nickname and portrait on
 * ProfileNicknamePortraitActivity, sex on ProfileSexActivity, and the grade screen
 * MyGradeActivity. The edit-screen tests open PersonalEditLoginActivity with the stored user and
 * tap a row. They take the intent that row started for a result, launch that screen from it by
 * hand, and feed its result back with receiveResult. Each result is checked in both the server's
 * copy of the user and UserManager's profile. When launched directly, the nickname/portrait screen
 * gets 0 in its data extra for the nickname and 1 for the portrait.
 */
package cn.peldarel.baobao.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adp.lib.util.BitmapUtils;
import cn.peldarel.baobao.personal.details.widget.CommonItemDetail;
import cn.peldarel.baobao.personal.profile.PortraitFragment;
import cn.peldarel.baobao.personal.profile.ProfileNicknamePortraitActivity;
import cn.peldarel.baobao.personal.profile.ProfileSexActivity;
import cn.peldarel.baobao.res.R;
import cn.peldarel.sweetcone.data.User;
import cn.peldarel.sweetcone.sync.SyncService;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;

public class ProfileTest extends AppTest {

    private PersonalEditLoginActivity editScreen() {
        // Passes the user currently stored in UserInfoManager as the data extra.
        return launch(PersonalEditLoginActivity.class,
                new Intent().putExtra("data", UserInfoManager.getInstance().getUser()));
    }

    /**
     * Scans attached fragments; the last PortraitFragment found wins, and null comes back if there
     * is none.
     */
    private static PortraitFragment portraitTab(ProfileNicknamePortraitActivity screen) {
        PortraitFragment portrait = null;
        for (Object f : screen.getSupportFragmentManager().getFragments()) {
            portrait = f instanceof PortraitFragment ? (PortraitFragment) f : portrait;
        }
        return portrait;
    }

    /**
     * Takes the next activity started for a result and fails unless it used the expected request
     * code.
     */
    private ShadowActivity.IntentForResult nextForResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    @Test
    public void nicknameSavedInMode0ComesBackAndShowsOnTheEditScreen() throws Exception {
        // logIn returns the user's id, which is used to read the server's stored copy of the user.
        String uid = logIn("token-n", null);
        PersonalEditLoginActivity edit = editScreen();
        edit.findViewById(R.id.nickName).performClick();
        // The nickname row starts its screen with request code 6.
        ShadowActivity.IntentForResult next = nextForResult(edit, 6);
        ProfileNicknamePortraitActivity nickScreen = launch(ProfileNicknamePortraitActivity.class, next.intent);

        TextView save = nickScreen.findViewById(R.id.right_text);
        EditText field = nickScreen.findViewById(R.id.edit_nickname);
        // Save follows the field: disabled while the field is empty, enabled once text is typed,
        // and disabled again when it is cleared.
        assertFalse(save.isEnabled());
        field.setText("星星");
        assertTrue(save.isEnabled());
        field.setText("");
        assertFalse(save.isEnabled());
        field.setText("星星");
        save.performClick();

        // After saving, the screen finishes and the new name is on the server and in UserManager's
        // profile.
        waitFor(nickScreen::isFinishing);
        assertEquals("星星", server.user(uid).getJSONObject("userBase").getString("nickName"));
        assertEquals("星星", UserManager.getInstance().getUserProfile().userBase.nickName);
        // Hands the nickname screen's own result code and intent back to the edit screen, as a
        // real return would.
        shadowOf(edit).receiveResult(next.intent, shadowOf(nickScreen).getResultCode(), shadowOf(nickScreen).getResultIntent());
        // The row shows the new name, and leaving the edit screen reports RESULT_OK.
        assertEquals("星星", ((CommonItemDetail) edit.findViewById(R.id.nickName)).getValueText().getText().toString());
        edit.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void aTakenNicknameIsRefusedAndTheFieldReset() throws Exception {
        // Two users log in in turn, so the second is current and the first one's nickname is
        // already taken.
        logIn("token-other", "月亮");
        logIn("token-me", "太阳");
        ProfileNicknamePortraitActivity nickScreen = launch(ProfileNicknamePortraitActivity.class, new Intent().putExtra("data", 0));
        ((EditText) nickScreen.findViewById(R.id.edit_nickname)).setText("月亮");
        nickScreen.findViewById(R.id.right_text).performClick();

        // The refusal shows as the field being reset to the current user's name, and the screen
        // stays open.
        waitFor(() -> "太阳".equals(((EditText) nickScreen.findViewById(R.id.edit_nickname)).getText().toString()));
        assertFalse(nickScreen.isFinishing());
    }

    @Test
    public void randomNicknameFillsTheFieldForAMaleUser() throws Exception {
        String uid = logIn("token-m", "阿明");
        // Changes the server's copy to sex 1, syncs, and waits until the local profile has it
        // before launching.
        server.user(uid).getJSONObject("userBase").put("sex", 1);
        UserManager.getInstance().syncUserInfo();
        waitFor(() -> UserManager.getInstance().getUserProfile().userBase.sex == 1);
        ProfileNicknamePortraitActivity nickScreen = launch(ProfileNicknamePortraitActivity.class, new Intent().putExtra("data", 0));

        View random = nickScreen.findViewById(R.id.nickname_random);
        // For this user the random button is visible, and a click fills in one of the listed first
        // words, then 的, then one of the listed second words.
        assertEquals(View.VISIBLE, random.getVisibility());
        random.performClick();
        String nick = ((EditText) nickScreen.findViewById(R.id.edit_nickname)).getText().toString();
        assertTrue(nick, nick.matches("(快乐|勇敢|安静|温柔)的(星星|月亮|大海|森林)"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadedPortraitsShowInTurnOnTheEditScreenAndThePortraitTab() throws Exception {
        String uid = logIn("token-p", "小花");
        PersonalEditLoginActivity edit = editScreen();
        ImageView shown = edit.findViewById(R.id.portrait);
        // Before any upload, both the edit screen and the portrait tab show the blank portrait
        // drawable.
        assertEquals(R.drawable.tx_my_blank, shadowOf(shown.getDrawable()).getCreatedFromResId());
        // Colour uploaded in the previous round, 0 before the first; in the second round the
        // portrait tab must already show it.
        int previous = 0;
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            edit.findViewById(R.id.portrait).performClick();
            // The portrait row starts its screen with request code 13.
            ShadowActivity.IntentForResult next = nextForResult(edit, 13);
            ProfileNicknamePortraitActivity portraitScreen = launch(ProfileNicknamePortraitActivity.class, next.intent);
            PortraitFragment portrait = portraitTab(portraitScreen);
            ImageView tab = portrait.getView().findViewById(R.id.portrait);
            if (previous == 0) {
                assertEquals(R.drawable.tx_my_blank, shadowOf(tab.getDrawable()).getCreatedFromResId());
            } else {
                // Copied into an effectively final local so the lambda may capture it.
                int last = previous;
                waitFor(() -> shows(tab, last));
            }
            // Feeds a 16x16 bitmap filled with this round's colour to the tab as result 103, then
            // saves.
            Bitmap picked = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            picked.eraseColor(color);
            portrait.onActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("data", BitmapUtils.toBytes(picked, 85)));
            portraitScreen.findViewById(R.id.right_text).performClick();

            waitFor(portraitScreen::isFinishing);
            // Once the result is handed back, the edit screen's portrait must turn this round's
            // colour.
            shadowOf(edit).receiveResult(next.intent, shadowOf(portraitScreen).getResultCode(), shadowOf(portraitScreen).getResultIntent());
            waitFor(() -> shows(shown, color));
            previous = color;
        }
        // Index 1 is the second u/update, the blue round. Its portraitKey, prefixed with the file
        // host, must be the portraitUrl on the server and in UserManager.
        String key = server.requests("u/update").get(1).params.get("portraitKey");
        assertEquals("http://files.app.example/" + key, server.user(uid).getJSONObject("userBase").getString("portraitUrl"));
        assertEquals("http://files.app.example/" + key, UserManager.getInstance().getUserProfile().userBase.portraitUrl);
    }

    @Test
    public void aRefusedPortraitUploadHidesTheLoadingAndKeepsTheScreen() throws Exception {
        logIn("token-r", "小草");
        // Opened straight into portrait mode, with a picked image handed to the tab before the
        // session is dropped.
        ProfileNicknamePortraitActivity portraitScreen = launch(ProfileNicknamePortraitActivity.class, new Intent().putExtra("data", 1));
        byte[] jpeg = BitmapUtils.toBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 85);
        portraitTab(portraitScreen).onActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("data", jpeg));
        // the session ends, so the server refuses the upload
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // Saving shows the loading indicator at once.
        portraitScreen.findViewById(R.id.right_text).performClick();
        assertTrue(loadingShown(portraitScreen));

        // The server's not-logged-in toast arrives, the loading indicator is hidden, and the
        // screen stays open.
        waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loadingShown(portraitScreen));
        assertFalse(portraitScreen.isFinishing());
    }

    @Test
    public void sexChoiceReachesTheServerAndTheEditScreen() throws Exception {
        String uid = logIn("token-s", "小雨");
        PersonalEditLoginActivity edit = editScreen();
        edit.findViewById(R.id.sex).performClick();
        // The sex row starts its screen with request code 8.
        ShadowActivity.IntentForResult next = nextForResult(edit, 8);
        ProfileSexActivity sexScreen = launch(ProfileSexActivity.class, next.intent);

        // The first list item picks 男, which comes back as the sex extra and sexCode 1.
        shadowOf((ListView) sexScreen.findViewById(R.id.list)).performItemClick(0);

        // The sex screen finishes at once, without waiting for the server.
        assertTrue(sexScreen.isFinishing());
        assertEquals("男", shadowOf(sexScreen).getResultIntent().getStringExtra("sex"));
        assertEquals(1, shadowOf(sexScreen).getResultIntent().getIntExtra("sexCode", 0));
        Intent service;
        // Other services may start first, so started services are taken in order until the
        // SyncService one.
        do {
            service = shadowOf(sexScreen).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(SyncService.class.getName()));
        // SyncService is started with fore_update_gift set to true.
        assertTrue(service.getBooleanExtra("fore_update_gift", false));
        // The server's copy reaches sex 1 only later, so the test waits for it.
        waitFor(() -> server.user(uid).optJSONObject("userBase").optInt("sex") == 1);
        shadowOf(edit).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(sexScreen).getResultIntent());
    }

    @Test
    public void myGradeShowsTheStoredUsersNumbersAndBar() throws Exception {
        String uid = logIn("token-g", "等级");
        // Sets grade 12, experience 30 and experienceToNext 90 on the server, syncs, and waits
        // until the stored user has grade 12.
        server.user(uid).getJSONObject("userBase").put("grade", 12).put("experience", 30).put("experienceToNext", 90);
        UserManager.getInstance().syncUserInfo();
        waitFor(() -> UserInfoManager.getInstance().getUser().userBase.grade == 12);

        MyGradeActivity grade = launch(MyGradeActivity.class, new Intent());
        assertEquals("当前等级：12", ((TextView) grade.findViewById(R.id.grade)).getText().toString());
        assertEquals("经验值：30", ((TextView) grade.findViewById(R.id.experience)).getText().toString());
        assertEquals("距离升级还需：90", ((TextView) grade.findViewById(R.id.experience_to_update)).getText().toString());
        View back = grade.findViewById(R.id.progress_back);
        FrameLayout.LayoutParams fore = (FrameLayout.LayoutParams) grade.findViewById(R.id.progress_fore).getLayoutParams();
        assertTrue(back.getWidth() > 0);
        // The filled bar is experience over experience plus experienceToNext of the back bar, in
        // integer maths: 30 / (30 + 90) is a quarter, so a 400 px bar gives 100 px and a 401 px
        // bar also gives 100.
        assertEquals(back.getWidth() * 30 / 120, fore.width);
        // For grade 12 the icon is grade_icon_2.
        assertEquals(R.drawable.grade_icon_2, shadowOf(((ImageView) grade.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myGradeClosesWithoutAStoredUser() {
        // No user is logged in or stored in this test, and the grade screen finishes itself on
        // launch.
        MyGradeActivity grade = launch(MyGradeActivity.class, new Intent());
        assertTrue(grade.isFinishing());
    }
}
