package cn.peldarel.adk;

import android.app.Application;

import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.baobao.config.AppConfig;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's start: context, app name, image loader, every feature's task registrations, and the
 * receiver of the AppEvents whose screens are in this app.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /** The *Static classes whose static blocks register tasks, rules and listeners. */
    private static final String[] STATICS = {
            "cn.peldarel.adk.core.connection.ConnectionStatic",
            "cn.peldarel.sweetcone.login.LoginStatic",
    };

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.setContext(this);
        AppConfig.initAppName(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        for (String name : STATICS) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEvent(AppEvent event) {
    }
}
