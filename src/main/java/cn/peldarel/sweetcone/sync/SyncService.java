/*
 * Fetches the app's start-up configuration from the server and spreads it across managers and
 * preferences. The static starters set intent extras or zero lastSyncTime, then start the service.
 * onStartCommand syncs only when forced, when the user id is empty, or when ten minutes have
 * passed; it then registers initListener (command 1001000) and sends a SysInitRequestMessage. A
 * successful reply stores the data in SyncManager and applies polling intervals, share config, the
 * version check and connection and host settings. lastSyncTime is static, so the throttle is
 * shared by every instance and by the starters.
 */
package cn.peldarel.sweetcone.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.fraudmetrix.android.FMAgent;
import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.core.connection.ConnectionController;
import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.strategy.StategySyncService;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.baobao.ndkadapter.NDKAdapterInterface;
import cn.peldarel.baobao.network.HostManager;
import cn.peldarel.baobao.share.ShareConfig;
import cn.peldarel.baobao.update.BBVersionMange;
import cn.peldarel.sweetcone.message.SysInitRequestMessage;
import cn.peldarel.sweetcone.message.SysInitResponsedMessage;
import cn.peldarel.sweetcone.polling.PollingManager;
import cn.peldarel.sweetcone.sync.data.SysInitData;

public class SyncService extends Service {
    /**
     * A value of 0 makes the next start pass the ten-minute check, since the current time minus 0
     * far exceeds 600000.
     */
    private static long lastSyncTime = 0;
    private SysInitRequestMessage initRequest;
    private boolean forceUpdate = false;
    private boolean updateGift = false;

    /**
     * Setting force_update to true makes onStartCommand skip the time check.
     */
    public static void startForceUpdate(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("force_update", true);
        context.startService(intent);
    }

    public static void restartSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        // Zeroing lastSyncTime lets the next start pass the interval check without a force flag.
        lastSyncTime = 0;
        context.startService(intent);
    }

    public static void startGiftUpdate(Context context, boolean gift) {
        Intent intent = new Intent(context, SyncService.class);
        // The key fore_update_gift must match the key onStartCommand reads.
        intent.putExtra("fore_update_gift", gift);
        lastSyncTime = 0;
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerListener call in onStartCommand.
        MessageManager.getInstance().unRegisterListener(initListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int mode = super.onStartCommand(intent, flags, startId);
        // Android passes a null intent when it recreates a sticky service, and in that case the
        // service stops without syncing.
        if (intent == null) {
            this.stopSelf();
        } else {
            forceUpdate = intent.getBooleanExtra("force_update", false);
            updateGift = intent.getBooleanExtra("fore_update_gift", false);
            // Sync when forced, when the user id is empty, or at most once every ten minutes
            if (forceUpdate
                    || !StringUtils.isNotEmpty(UserManager.getInstance().getNewUid())
                    || System.currentTimeMillis() - lastSyncTime >= 600000) {
                // Example: with a user id, no force flag and the last sync 300000 ms ago, neither
                // call runs; at 600000 ms both run. An empty user id passes the check, but
                // requestInit then returns without sending, so only the listener is registered.
                MessageManager.getInstance().registerListener(initListener);
                requestInit(forceUpdate);
            }

        }

        return mode;
    }

    /**
     * Sends nothing unless the user id is non-empty. Otherwise it builds a fresh request carrying
     * the value returned by FMAgent.a under tdBlackBox.
     */
    private void requestInit(boolean force) {
        if (!StringUtils.isNotEmpty(UserManager.getInstance().getNewUid())) {
            return;
        }

        initRequest = new SysInitRequestMessage();
        String tdBlackBox = FMAgent.a(this);
        initRequest.addParam("tdBlackBox", tdBlackBox);
        // The time is stamped before sending, so a second start within ten minutes won't send a
        // duplicate while this request is pending.
        lastSyncTime = System.currentTimeMillis();

        MessageRouter.getInstance().send(initRequest);
    }

    private void cleanup() {
    }

    /**
     * Bound to command 1001000, the reply to the SysInitRequestMessage.
     */
    private HttpMessageListener initListener = new HttpMessageListener(1001000) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleInitResponse((HttpResponsedMessage) responsedMessage);
        }

        public void handleInitResponse(HttpResponsedMessage msg) {
            // Errors and other message types are ignored, and lastSyncTime keeps the value stamped
            // when the request was sent.
            if (msg instanceof SysInitResponsedMessage && !msg.hasError()) {
                SysInitResponsedMessage m = (SysInitResponsedMessage) msg;
                // Restamps on success, so the ten-minute window counts from the reply.
                lastSyncTime = System.currentTimeMillis();

                // The stored referrer preference is removed after the first successful sync that
                // finds it set.
                if (StringUtils.isNotEmpty(PreferenceUtils.getString("google_play_referrer", ""))) {
                    PreferenceUtils.remove("google_play_referrer");
                }

                SysInitData data = m.getData();
                if (data != null) {
                    // The data is stored in the SyncManager singleton before a forced strategy
                    // sync is started.
                    SyncManager.getInstance().setSysInitData(data);
                    StategySyncService.startForcedSync(AppConfig.getContext());
                    cleanup();

                    ShareConfig.share = data.share;
                    // Each polling interval is saved as a long in preferences and also passed as
                    // an int to PollingManager so it takes effect at once.
                    PreferenceUtils.put("app_polling_time", (long) data.statusPollingTime);
                    PreferenceUtils.put("chatroom_polling_time", (long) data.zmsgPollingTime);
                    PreferenceUtils.put("wait_accept_polling_time", (long) data.waitPollingTime);
                    PollingManager.getInstance().setStatusPollingTime(data.statusPollingTime);
                    PollingManager.getInstance().setZmsgPollingTime(data.zmsgPollingTime);
                    PollingManager.getInstance().setWaitPollingTime(data.waitPollingTime);
                    BBVersionMange.getInstance().checkUpdate(false, data.version);

                    if (data.conf != null) {
                        // A strategy value of 1 initialises the native adapter before the value is
                        // saved and handed to ConnectionController.
                        if (data.conf.longConnectStrategy == 1) {
                            NDKAdapterInterface.sharedInstance();
                            NDKAdapterInterface.init();
                        }
                        PreferenceUtils.put("connect_server_key", data.conf.longConnectStrategy);
                        ConnectionController.getInstance().onSyncState(data.conf.longConnectStrategy);
                        // The libcurl strategy is applied to the native adapter and also saved,
                        // next to the network-log upload flag.
                        NDKAdapterInterface.sharedInstance().BBCDP_setLibcurlFlag(data.conf.libcurlHttpStrategy);
                        PreferenceUtils.put("http_server_key", data.conf.libcurlHttpStrategy);
                        PreferenceUtils.put("cdp_upload_nwlog_key", data.conf.cdpUploadNetworkLog);

                        // Thresholds and hosts both take the groups in one order: peldarel, media,
                        // pipe, pay.
                        HostManager.getInstance().setThresholds(data.conf.peldarelErrorThd, data.conf.mediaErrorThd,
                                data.conf.pipeErrorThd, data.conf.payErrorThd);
                        HostManager.getInstance().setHosts(data.conf.peldarelIp, data.conf.mediaIp, data.conf.pipeIp,
                                data.conf.payIp);
                        PreferenceUtils.put("im_time_out", data.conf.imTimeOut);
                    }
                }
            }

        }
    };
}
