/*
 * Base screen class that carries one Serializable "data" extra from launch through state restore,
 * feeds resume and pause into analytics and foreground tracking, and adds a full-screen overlay
 * window that tints the screen in night mode. The static helpers start other screens with that
 * extra attached. onCreate reads the extra, calls the onDataLoaded hook, and registers a listener
 * so a 2007008 message calls the hook again. Outgoing messages without a tag get this activity's
 * unique id before going to MessageRouter. A centered ProgressBar, added on first use and reused
 * after that, serves as the loading indicator.
 */
package cn.peldarel.adk.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.R;
import cn.peldarel.adk.base.mananger.AppForegroundMonitor;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.skin.SkinManager;
import cn.peldarel.adk.core.widget.CustomView;
import cn.peldarel.adp.base.AdpBaseActivity;
import cn.peldarel.adp.framework.listener.CustomMessageListener;
import cn.peldarel.adp.framework.message.BaseMessage;
import cn.peldarel.adp.framework.message.CustomResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.adp.lib.util.LogUtils;
import cn.peldarel.adp.lib.util.UiUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public abstract class BaseActivity extends AdpBaseActivity {

    /**
     * 关键参数（业务传入数据）
     **/
    private Serializable intentData = null;
    /**
     * 加载框
     **/
    protected ProgressDialog progressDialog = null;

    /**
     * cancel dialog callback
     **/
    private DialogInterface.OnCancelListener cancelListener = null;

    /**
     * Created on the first showLoadingAt call and added to the content frame once; later calls
     * only change its padding and visibility.
     */
    private ProgressBar progressBar;

    private CustomView customView;

    /**
     * Set in onDestroy and read by isDestroyed on API levels where Activity.isDestroyed does not
     * exist.
     */
    private boolean destroyed = false;
    private ImageView overlayView = null; //全屏透明 Overlay，夜间模式下作蒙层
    /**
     * True while onResume's overlay is attached; hideOverlay resets it so the next resume adds a
     * fresh overlay view.
     */
    private boolean overlayShown = false;

    /**
     * Listens for command 2007008; the message content is ignored and only triggers
     * onDataLoaded(0).
     */
    private CustomMessageListener responseListener = new CustomMessageListener(2007008) {

        @Override
        public void onMessage(ResponsedMessage message) {
            handleCustomMessage((CustomResponsedMessage<?>) message);
        }


        public void handleCustomMessage(CustomResponsedMessage<?> message) {
            onDataLoaded(0);
        }
    };


    /**
     * The extra goes under "data", the key onCreate reads. A non-Activity context such as an
     * application or service has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added in that
     * case.
     */
    public static void startActivity(Context context, Class<? extends Activity> cls, Serializable serializable) {
        final Intent i = new Intent(context, cls);
        i.putExtra("data", serializable);
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * A result can only come back to an Activity caller; any other context falls back to a plain
     * start with FLAG_ACTIVITY_NEW_TASK, and no result is delivered.
     */
    public static void startForResult(Context context, Class<? extends Activity> cls, Serializable serializable, int requestCode) {
        final Intent i = new Intent(context, cls);
        i.putExtra("data", serializable);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(i, requestCode);
            LogUtils.logEvent(context.getClass().getName(), "startActivityForResult_isNotActivity", cls.getName());
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * The result arrives in the fragment's onActivityResult; getActivity() must be non-null, so
     * the fragment has to be attached when this is called.
     */
    public static void startFragmentActivityForResult(Fragment fragment, Class<? extends Activity> cls, Serializable serializable, int requestCode) {
        final Intent i = new Intent(fragment.getActivity(), cls);
        i.putExtra("data", serializable);
        fragment.startActivityForResult(i, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.peldarel.adp.AdpRuntime.onActivityCreated(this);
        AppConfig.setActivityCreated(true);
        // Restored state is read first, using the key that onSaveInstanceState writes, so a
        // recreated activity gets back the same object.
        if (savedInstanceState != null) {
            intentData = savedInstanceState.getSerializable("data");
        } else {
            intentData = getIntent().getSerializableExtra("data");
        }

        // Runs after intentData is set so subclasses can use getIntentData inside the hook.
        onDataLoaded(0);
        registerListener(responseListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        AppForegroundMonitor.getInstance().onActivityResumed(this);
        // Adds the overlay at most once per resume; onPause removes it and clears the flag.
        if (!overlayShown) {
            overlayShown = true;
            showOverlay();
        }
        // Mode 1 tints with SkinManager.nightColor; any other mode uses 0x01000000, black with
        // alpha 1 of 255, which is almost invisible.
        if (SkinManager.getInstance().getMode() == 1) {
            overlayView.setBackgroundColor(SkinManager.nightColor);
        } else {
            overlayView.setBackgroundColor(0x01000000);
            overlayView.invalidate();
        }
    }

    @Override
    protected void onPause() {
        // The overlay window is removed before the base pause so it is not left attached after the
        // activity leaves the foreground.
        hideOverlay();
        super.onPause();
        MobclickAgent.onPause(this);
        AppForegroundMonitor.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * 子类可重写该方法，onCreate 及收到 2007008 消息时会调用此方法
     */
    protected void onDataLoaded(int type) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", intentData);
    }

    protected Serializable getIntentData() {
        return intentData;
    }

    @Override
    public void showToast(String info) {
       UiUtils.showToast(this, info);
    }

    public void showToast(int resId) {
        UiUtils.showToast(this, resId);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public void showLoading() {
        showLoadingAt(0, 0);
    }

    /**
     * left and top are passed through UiUtils.dipToPx and applied as padding, which shifts the
     * spinner away from the exact center; showLoading passes 0 and 0. The content view is cast to
     * FrameLayout.
     */
    public void showLoadingAt(int left, int top) {
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
            ((FrameLayout) this.findViewById(android.R.id.content)).addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        progressBar.setPadding(UiUtils.dipToPx(this, left), UiUtils.dipToPx(this, top), 0, 0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        showLoading();
    }

    public void hideProgressBar() {
        hideLoading();
    }

    /**
     * Default tag that sendMessage stamps on untagged messages.
     */
    public int getUniqueTag() {
        return getUniqueId();
    }


    public void hideCustomView() {
        if (customView != null)
            customView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press on the menu key is consumed so the base class never handles it.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older devices read the
        // flag that onDestroy sets.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : destroyed;
    }

    @Override
    public void sendMessage(BaseMessage<?> message) {
        if (message != null) {
            // Tag 0 counts as unset; such a message gets this activity's unique id, while an
            // existing tag is left alone.
            if (message.getTag() == 0) {
                message.setTag(getUniqueTag());
            }
            MessageRouter.getInstance().send(message);
        }
    }

    /**
     * The overlay is a separate TYPE_APPLICATION window that cannot take focus or touches, so all
     * input still reaches the activity below it. TRANSLUCENT allows the alpha tint. Each call
     * creates a new ImageView, so onResume's overlayShown guard is what keeps it to one.
     */
    public void showOverlay() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
        );

        // Anchored to the bottom edge and raised 10 pixels from it.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 10;

        overlayView = new ImageView(this);
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.addView(overlayView, layoutParams);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void hideOverlay() {
        // getParent is non-null only while the view is attached; WindowManager.removeView throws
        // for a view that is not attached.
        if (overlayView != null && overlayView.getParent() != null) {
            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            window.removeView(overlayView);
        }
        overlayShown = false;
    }


}
