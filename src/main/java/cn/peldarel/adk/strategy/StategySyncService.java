/*
 * A background Service that fetches the strategy configuration from the server and stores it.
 * startSync or startForcedSync start it. onStartCommand decides from the last sync time kept in
 * preferences whether to sync; if so, it registers syncListener and dispatches the request built
 * in sendSyncRequest. When a StategyResponsedMessage arrives, the listener records the time, saves
 * the data through ConfigManager, posts an AppEvent carrying the question version, preloads the
 * start picture and stops the service. onDestroy then unregisters the listener.
 */
package cn.peldarel.adk.strategy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.mananger.ConfigManager;
import cn.peldarel.adk.base.mananger.DeviceManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.mananger.VersionManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.image.ImageOptions;
import cn.peldarel.adk.core.data.VersionInfo;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.core.util.DateUtils;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.data.StategyData;
import cn.peldarel.adk.eventbus.AppEvent;
import cn.peldarel.adk.strategy.message.StategyResponsedMessage;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class StategySyncService extends Service {
    /**
     * Reloaded from preferences on each start and set to now when a sync fires; the decision reads
     * the stored preference value.
     */
    private static long lastSyncTime = 0;
    private BBBaseHttpMessage syncMessage;

    /**
     * Preference key holding the millisecond time of the last processed response, written in
     * onSyncResponse.
     */
    private static final String KEY_TIME = "key_stategy_last_time";
    private static final String KEY_FORCE = "key_force";

    /**
     * A SecurityException from startService is swallowed, so a failed start is silent;
     * startForcedSync does not catch it.
     */
    public static void startSync(Context context) {
        Intent intent = new Intent(context, StategySyncService.class);
        try {
            context.startService(intent);
        } catch (SecurityException e) {
        }
    }

    public static void startForcedSync(Context context) {
        Intent intent = new Intent(context, StategySyncService.class);
        // The extra makes onStartCommand sync whatever time has elapsed.
        intent.putExtra(KEY_FORCE, true);
        context.startService(intent);
    }

    private HttpMessageListener syncListener = new HttpMessageListener(1013001) {
        @Override
        public void onMessage(ResponsedMessage msg) {
            onSyncResponse((HttpResponsedMessage) msg);
        }

        public void onSyncResponse(HttpResponsedMessage msg) {
            // Only StategyResponsedMessage replies are handled, and the time is stored before the
            // data is checked, so a reply with null data still counts as a sync.
            if (msg instanceof StategyResponsedMessage) {
                PreferenceUtils.put(KEY_TIME, System.currentTimeMillis());
                StategyData data = ((StategyResponsedMessage) msg).getData();
                ConfigManager.getInstance().saveStategy(data);
                if(data != null && data.conf != null){
                    AppEvent event = new AppEvent(1003);
                    event.extra = data.conf.questionVersion;
                    EventBus.getDefault().post(event);
                }
                if(data != null && data.conf != null && StringUtils.isNotEmpty(data.conf.startPicUrl)){
                    ImageLoader.getInstance().loadImage(data.conf.startPicUrl,ImageOptions.startPicOptions,ImageOptions.defaultOptions,null);
                }
                // Stopping the service leads to onDestroy, which unregisters this listener.
                StategySyncService.this.stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        MessageManager.getInstance().unRegisterListener(syncListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // A null intent or a null uid returns without syncing; an empty uid gets past here and is
        // stopped inside sendSyncRequest, after the listener has been registered.
        if (intent == null || UserManager.getInstance().getNewUid() == null) {
            return result;
        }
        lastSyncTime = PreferenceUtils.getLong(KEY_TIME);
        int days = DateUtils.daysBetween(System.currentTimeMillis(), lastSyncTime);
        boolean force = intent != null ? intent.getBooleanExtra(KEY_FORCE, false) : false;
        // Example: a stored time 500 ms ago on the same day gives days 0 and a gap under 1000, so
        // there is no sync unless forced; a stored time 2000 ms ago, or any nonzero day difference
        // from DateUtils, syncs.
        if (force ||
                (System.currentTimeMillis() - lastSyncTime >= 1000) || days != 0) {
            MobclickAgent.onEvent(AppConfig.getContext(), "sync_ext");
            MessageManager.getInstance().registerListener(syncListener);
            lastSyncTime = System.currentTimeMillis();
            sendSyncRequest();
        }
        return result;
    }


    /**
     * syncMessage is created once and reused on later syncs, with its params added again each
     * time; the two version params are added only when VersionManager returns version info.
     */
    private void sendSyncRequest() {
        if (!StringUtils.isNotEmpty(UserManager.getInstance().getNewUid())) {
            return;
        }
        if (syncMessage == null) {
            syncMessage = new BBBaseHttpMessage(1013001);
        }
        syncMessage.addParam("deviceId", DeviceManager.getInstance().getDeviceId());
        syncMessage.addParam("deviceOp", Build.VERSION.RELEASE);
        syncMessage.addParam("deviceOs", "Android");
        syncMessage.addParam("deviceType", Build.MODEL);
        VersionInfo versionInfo = VersionManager.getInstance().getVersionInfo();
        if (versionInfo != null) {
            syncMessage.addParam("apiVersion", versionInfo.getInnerVersionName());
            syncMessage.addParam("appVersion", versionInfo.getVersonName());
        }
        MessageRouter.getInstance().dispatch(syncMessage);
    }
}
