/*
 * Sets up process-wide state when the app starts, then routes app events to screens. onCreate
 * stores the instance, hands the context to AppConfig, sets up the image loader with default
 * settings, and loads each class in STATICS in array order so its static initialiser runs. A
 * missing class stops startup with an IllegalStateException. HostManager is created next, and the
 * application registers on the default EventBus last, so onAppEvent receives events only after
 * every registration has run.
 */
package cn.peldarel.adk;

import android.app.Application;

import cn.peldarel.adk.base.mananger.UserInfoManager;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.baobao.personal.PersonalEditLoginActivity;
import cn.peldarel.baobao.personal.phonenum.PhoneNumActivity;
import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.baobao.network.HostManager;
import cn.peldarel.sweetcone.login.LoginActivity;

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
    /**
     * Set in onCreate; getInstance returns null to anything that calls it before the framework
     * creates the application.
     */
    private static BaseApplication instance;

    /** The *Static classes whose static blocks register tasks, rules and listeners. */
    private static final String[] STATICS = {
            "cn.peldarel.adk.core.connection.ConnectionStatic",
            "cn.peldarel.sweetcone.login.LoginStatic",
            "cn.peldarel.sweetcone.sync.SyncStatic",
            "cn.peldarel.adk.strategy.StategyStatic",
            "cn.peldarel.sweetcone.login.CategoryStatic",
            "cn.peldarel.sweetcone.survey.SurveyStatic",
            "cn.peldarel.baobao.personal.phonelogin.PhoneLoginStatic",
            "cn.peldarel.baobao.personal.phonenum.PhoneNumStatic",
            "cn.peldarel.baobao.submitManager.SubmitStatic",
            "cn.peldarel.sweetcone.contact.ContaceServiceStatic",
            "cn.peldarel.sweetcone.mall.MallStatic",
            "cn.peldarel.chatroom.network.ChatRoomStatic",
    };

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that code run during the later startup steps can already reach the
        // application through getInstance.
        instance = this;
        AppConfig.setContext(this);
        AppConfig.initAppName(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        for (String name : STATICS) {
            try {
                // Class.forName with one argument also initialises the class, which runs its
                // static blocks; the returned Class object is not needed.
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                // Startup fails rather than going on with a feature's registrations absent.
                throw new IllegalStateException(e);
            }
        }
        HostManager.getInstance();
        EventBus.getDefault().register(this);
    }

    /** 2012 login needed, 2004 pay link for a user without a phone number, 6026 new phone user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEvent(AppEvent event) {
        switch (event.type) {
            case 2012:
                // A null context falls back to the application itself.
                LoginActivity.start(event.context != null ? event.context : this, false);
                break;
            case 2004:
                PhoneNumActivity.start(event.context, false, event.requestCode);
                break;
            case 6026:
                // Starts the screen for a result from the event's activity, passing the current
                // user.
                BaseActivity.startForResult(event.activity, PersonalEditLoginActivity.class,
                        UserInfoManager.getInstance().getUser(), 31);
                break;
            default:
                break;
        }
    }
}
