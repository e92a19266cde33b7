/*
 * Runs a single screen for manual viewing rather than as a check; nothing is asserted. ApiServer
 * is put into proxy mode before the activity is built, so setup already runs with it in place. The
 * main looper is then pumped in short real-time steps, so results posted from other threads run
 * before the view tree is read. The server is stopped at the end, and the activity is left as it
 * was built.
 */
package cn.peldarel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peldarel.baobao.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.ApiServer;

/**
 * The start command (see README): starts the stand-in server and the app, opens the launcher or
 * the activity named by -Dactivity, prints the texts on screen, and with -Dpng writes the screen.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the port system property and defaults to 0. The next line prints
        // getPort from the server itself, not that property.
        ApiServer server = ApiServer.start(Integer.getInteger("port", 0)).useAsProxy();
        System.out.println("stand-in API server on 127.0.0.1:" + server.getPort());
        String name = System.getProperty("activity");
        // An absent or empty activity property falls back to the package's launch intent.
        // Otherwise the name is used as a class name within the app's own package.
        Intent intent = name == null || name.isEmpty()
                ? AppConfig.getContext().getPackageManager().getLaunchIntentForPackage(AppConfig.getContext().getPackageName())
                : new Intent().setClassName(AppConfig.getContext(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Fifty rounds of idle plus a 20 ms sleep give about a second of real time. In that time
        // background work can post results, which the following idle then runs.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        String png = System.getProperty("png");
        if (png != null && !png.isEmpty()) {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. The NATIVE graphics mode on the
            // class is what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + png);
        }
        server.stop();
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView text, indented two spaces;
     * buttons and edit fields count, being TextViews. A view that isn't VISIBLE ends the walk for
     * its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
