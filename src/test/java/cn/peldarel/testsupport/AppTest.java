/*
 * Base for the app's Robolectric tests. Before each test it clears the static instance fields of
 * five managers, closing the DbCacheManager store first, then starts the server and subscribes to
 * EventBus. After each test it tears all of that down in reverse. Its helpers build on one
 * another: logIn sends through sendAndWait, and sendAndWait, like the tests themselves, relies on
 * waitFor, which idles the main looper so callbacks posted from background work are delivered
 * while it polls.
 */
package cn.peldarel.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.dbcache.DbCacheManager;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.listener.MessageListener;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.chatroom.manager.ChatMsgManager;
import cn.peldarel.sweetcone.message.LoginResponsedMessage;
import cn.peldarel.sweetcone.sync.SyncManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the stand-in server for each test and points the app's HTTP at it; drops the app's
 * singletons that an earlier test of the same JVM left bound to its own context; records EventBus
 * events; destroys the activities a test launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    /**
     * JUnit builds a new test object for each test method, so this list starts empty for every
     * test.
     */
    protected final List<Object> events = new ArrayList<>();
    /**
     * These are the controllers created by launch; stopServer tears down any that are still alive.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        for (Class<?> c : new Class<?>[]{DbCacheManager.class, UserManager.class, UserInfoManager.class,
                ChatMsgManager.class, SyncManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // instanceof is false for null, which covers the first test in a JVM, when nothing is
            // bound yet. Only the DbCacheManager store is closed; the other instances are just
            // dropped.
            if (f.get(null) instanceof DbCacheManager) {
                ((DbCacheManager) f.get(null)).getStore().close();
            }
            f.set(null, null);
        }
        server = ApiServer.start(0).useAsProxy();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : launched) {
            // Activities a test has already destroyed are skipped. The rest are taken through
            // pause, stop and destroy in lifecycle order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Unregistering stops this test object from collecting events posted after its test has
        // ended.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Starts the activity the given one started last. */
    protected <T extends Activity> T launchNext(Activity from, Class<T> cls) {
        // This takes the intent off the shadow's queue, and it is null if nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
            // fail throws AssertionError, so launch is reached only on a match.
            fail("expected " + cls.getName() + " to be started, got " + next);
        }
        return launch(cls, next);
    }

    /** Sends through MessageRouter and waits for the answer. */
    protected ResponsedMessage<?> sendAndWait(BBBaseHttpMessage<?> message) {
        final List<ResponsedMessage<?>> answers = new ArrayList<>();
        MessageListener listener = new HttpMessageListener(message.getCmd()) {
            @Override
            public void onMessage(ResponsedMessage m) {
                // The check is by identity, so answers to other messages with the same cmd are
                // ignored.
                if (m.getOrginalMessage() == message) {
                    answers.add(m);
                }
            }
        };
        // The listener is registered before sending, so a quick answer cannot arrive unseen.
        MessageManager.getInstance().registerListener(listener);
        MessageRouter.getInstance().send(message);
        waitFor(() -> !answers.isEmpty());
        MessageManager.getInstance().unRegisterListener(listener);
        return answers.get(0);
    }

    /**
     * Logs in with a Weibo token as LoginActivity does, stores the account as it does, and loads the
     * profile; the nickname, when given, is set on the server first so the user is registered.
     */
    protected String logIn(String token, String nickName) throws Exception {
        BBBaseHttpMessage<?> login = new BBBaseHttpMessage<>(1001001);
        login.addParam("type", 1);
        login.addParam("accessToken", token);
        // The cast expects the answer to command 1001001 to be a LoginResponsedMessage.
        String uid = ((LoginResponsedMessage) sendAndWait(login)).getUId();
        // With a null nickname the server's user record is left as it is.
        if (nickName != null) {
            server.user(uid).getJSONObject("userBase").put("nickName", nickName);
        }
        UserManager.getInstance().setHasLogin(1);
        UserInfoManager.getInstance().enableSync();
        UserManager.getInstance().updateUid(uid);
        UserManager.getInstance().syncUserInfo();
        // The profile arrives asynchronously, so logIn returns only once UserInfoManager holds a
        // user.
        waitFor(() -> UserInfoManager.getInstance().getUser() != null);
        return uid;
    }

    /** Whether the image loader has put a picture of about this colour in the view. */
    protected static boolean shows(ImageView view, int color) {
        // A missing drawable, or one that is not a bitmap, gives false.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The sum of the channel differences must stay under 60, and alpha is ignored. For
        // example, a pixel of (250,10,10) against red (255,0,0) gives 5+10+10=25, which matches;
        // (190,0,0) gives 65, which does not.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    /** Whether the activity's loading indicator is on screen. */
    protected static boolean loadingShown(Activity activity) {
        // Only direct children of the content view are checked, so a ProgressBar nested deeper is
        // not found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ProgressBar && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, 10000 ms from the call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled before each check, so callbacks queued there by background
            // work have run when the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 10 ms pause between checks lets background threads move on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // When the deadline passes, fail throws AssertionError, which ends the test.
        fail("condition not met in time");
    }
}
