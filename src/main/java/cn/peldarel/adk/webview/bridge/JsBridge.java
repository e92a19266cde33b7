package cn.peldarel.adk.webview.bridge;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The object a web page reaches as "android"; attached to the screen that shows the page.
 */
public class JsBridge {
    protected WeakReference<Activity> activity = new WeakReference<>(null);

    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
