/*
 * Covers LoginActivity's flows against the server: the third-party login buttons, the sex chosen
 * on the gender page, what each login opens next, and the back-key and failure toasts. In these
 * tests a freshly created account opens PersonalEditLoginActivity, while an account given a
 * nickname on the server leads to SurveyActivity. Each login's account is found through the uid in
 * the session the server recorded for u/login. The survey is checked both after a registered login
 * and when it is opened with no login at all.
 */
package cn.peldarel.sweetcone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import cn.peldarel.baobao.personal.PersonalEditLoginActivity;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.survey.SurveyActivity;
import cn.peldarel.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import stubserver.ApiServer;

public class LoginActivityTest extends AppTest {

    private LoginActivity start() {
        return launch(LoginActivity.class, new Intent());
    }

    /** Taps a sex on the gender page, logs in with the given option as a new user, and returns the account's sex. */
    private int sexOfNewAccount(int sexView, int loginView) throws Exception {
        LoginActivity activity = start();
        View arrow = activity.findViewById(R.id.select_image);
        // The arrow stays hidden until a sex is tapped.
        assertEquals(View.GONE, arrow.getVisibility());

        // a status bar's height above the content
        activity.findViewById(android.R.id.content).setPadding(0, 60, 0, 0);
        // Idling runs the layout pass so the label has real bounds before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        View label = activity.findViewById(sexView);
        label.performClick();

        assertEquals(View.VISIBLE, arrow.getVisibility());
        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) arrow.getLayoutParams();
        // The arrow's AbsoluteLayout position is the label's right edge minus default_gap_50, and
        // its bottom minus default_gap_100.
        assertEquals(label.getRight() - (int) activity.getResources().getDimension(R.dimen.default_gap_50), at.x);
        assertEquals(label.getBottom() - (int) activity.getResources().getDimension(R.dimen.default_gap_100), at.y);
        // The u/update count is taken before the tap. The wait then needs a newer update whose
        // session holds sex, so the choice reaches the server before login is tapped.
        int updates = server.requests("u/update").size();
        waitFor(() -> server.requests("u/update").size() > updates && server.requests("u/update").get(updates).session.containsKey("sex"));
        activity.findViewById(loginView).performClick();
        // Login ends by starting an activity for result; it is taken off the queue once it
        // appears.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).getNextStartedActivityForResult();
        List<ApiServer.Request> logins = server.requests("u/login");
        // The newest u/login session's uid names the account that login created, and its
        // userBase.sex is returned.
        return server.user((String) logins.get(logins.size() - 1).session.get("uid")).getJSONObject("userBase").getInt("sex");
    }

    @Test
    public void theSexTappedBeforeLoginGoesToTheAccountTheLoginCreates() throws Exception {
        // Weibo after select_text_2 gives sex 2. After the cookies are removed, qq after
        // select_text_1 gives 1, from a second account.
        assertEquals(2, sexOfNewAccount(R.id.select_text_2, R.id.weibo));
        // a new install: no session yet
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        assertEquals(1, sexOfNewAccount(R.id.select_text_1, R.id.qq));
    }

    @Test
    public void weiboLoginOfANewUserOpensProfileEditingForResult31() {
        LoginActivity activity = start();
        activity.findViewById(R.id.weibo).performClick();

        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(PersonalEditLoginActivity.class.getName(), next.intent.getComponent().getClassName());
        // The login request carries type "1" for the weibo button.
        assertEquals(31, next.requestCode);
        assertEquals("1", server.requests("u/login").get(0).params.get("type"));

        // Answering request 31 with RESULT_OK starts MainActivity and finishes login.
        shadow.receiveResult(next.intent, Activity.RESULT_OK, new Intent());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqLoginOfARegisteredUserLeadsThroughTheSurveyToMain() throws Exception {
        LoginActivity first = start();
        first.findViewById(R.id.qq).performClick();
        waitFor(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        shadowOf(first).getNextStartedActivityForResult();
        // The first qq login creates an account and heads to profile editing.
        assertEquals(PersonalEditLoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        String uid = server.requests("u/login").get(0).session.get("uid").toString();
        // Giving that account a nickname on the server makes the second qq login take the
        // registered path.
        server.user(uid).getJSONObject("userBase").put("nickName", "小明");

        LoginActivity second = start();
        second.findViewById(R.id.qq).performClick();
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        SurveyActivity survey = launchNext(second, SurveyActivity.class);

        ListView list = survey.findViewById(R.id.list);
        // The survey must load three options first.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Before an answer is picked, back leaves the survey open.
        survey.onBackPressed();
        assertFalse(survey.isFinishing());
        shadowOf(list).performItemClick(1);
        waitFor(() -> shadowOf(survey).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
        // Tapping position 1 sends optionKey "2" and then opens MainActivity.
        assertEquals("2", server.requests("survey/answer").get(0).params.get("optionKey"));
    }

    @Test
    public void aSurveyThatCannotLoadLetsBackLeave() {
        SurveyActivity survey = launch(SurveyActivity.class, new Intent());
        // Without a login the survey load fails with the 未登录 toast; back then finishes it.
        waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
        survey.onBackPressed();
        assertTrue(survey.isFinishing());
    }

    @Test
    public void backOnceShowsTheExitToastAndTwiceWithinTwoSecondsDoesNot() {
        LoginActivity activity = start();
        // One ACTION_UP back event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // The second press adds no toast and doesn't finish the activity; the third adds a second
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void weChatLoginShowsNotInstalled() {
        LoginActivity activity = start();
        activity.findViewById(R.id.wx).performClick();
        assertEquals(activity.getString(R.string.wx_uninstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoginShowsTheFailureToast() {
        // With the API host down, the weibo login shows login_fail and starts no activity.
        server.setHostDown("api.service.example", true);
        LoginActivity activity = start();
        activity.findViewById(R.id.weibo).performClick();
        waitFor(() -> activity.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
