/*
 * Holds a single, lazily built snapshot of device, version, network, user and host-fallback
 * settings in public fields, gathered from the version, device, config and user managers and from
 * stored preferences. The first call to getAUserData fills the fields inside one try block, and
 * the instance is kept and returned even if that block throws part way. Later calls refresh only
 * netType. Four getters reload their field from its original source when StringUtils.isNotEmpty
 * reports it empty, which covers values that were missing at first build.
 */
package cn.peldarel.baobao.ndkadapter.data;

import android.os.Environment;

import cn.peldarel.adk.base.mananger.ConfigManager;
import cn.peldarel.adk.base.mananger.DeviceManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.mananger.VersionManager;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.core.connection.ConnectionController;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adp.lib.util.BdNetUtil;

import java.io.Serializable;

public class NDKUserData implements Serializable {

    /**
     * Fixed serialization id: changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 9099069628550451913L;

    public String apiVersion;

    public String deviceId;

    public String appVersion;

    public int bolMonitor;

    public String clientIp;

    public int cdpUploadNetworkLog;

    public int longConnectStrategy;

    public int libcurlHttpStrategy;

    /**
     * Network kind code taken from BdNetUtil's status string: 3 for "WIFI" and 0 for "UNAVAIL".
     * When the string matches no branch, the previous value stays, which is 0 on a fresh instance.
     */
    public int netType;

    /**
     * Each channel (server, media, pipe, pay, passport) has a current host read from preferences,
     * a default host, and a stored error count; for server, pipe, pay and passport the default is
     * a HostConfig value and also the preference fallback.
     */
    public String payDefHost;

    public int payErrorNum;

    public String payHost;

    public String mediaDefHost;

    public int mediaErrorNum;

    public String mediaHost;

    public int peldarelErrorNum;

    public String serverDefHost;

    public String serverHost;

    public String pipeDefIp;

    public int pipeErrorThd;

    public String pipeIp;

    public String savePath;

    private String passportDefHost;

    private int passportErrorNum;

    private String passportHost;

    public String uId;

    /**
     * Shared instance, null until the first getAUserData call builds it.
     */
    private static NDKUserData instance = null;

    /**
     * Builds the shared instance on first use. Every later call reuses it and only recomputes
     * netType from the current network status.
     */
    public static NDKUserData getAUserData() {
        if (instance == null) {
            instance = new NDKUserData();
            // Any exception is printed and swallowed, so fields after the failing step keep their
            // defaults while the half-filled instance stays cached; the empty-checking getters
            // below can fill some of them in later.
            try {
                instance.apiVersion = VersionManager.getInstance()
                        .getVersionInfo().getInnerVersionName();
                instance.deviceId = DeviceManager.getInstance().getDeviceId();
                // The strategy flags default to 1 when nothing is stored.
                instance.longConnectStrategy = PreferenceUtils.getInt(
                        "connect_server_key", 1);

                instance.libcurlHttpStrategy = PreferenceUtils.getInt(
                        "http_server_key", 1);

                instance.cdpUploadNetworkLog = PreferenceUtils.getInt(
                        "", 1);

                // Error counts default to 0 when no count has been stored.
                instance.peldarelErrorNum = PreferenceUtils.getInt(
                        ConnectionController.maxApiNumKey, 0);
                // With nothing stored under apiBackHostKey, serverHost equals serverDefHost, since
                // both come from HostConfig.mediaConeHost.
                instance.serverHost = PreferenceUtils.getString(
                        ConnectionController.apiBackHostKey,
                        HostConfig.mediaConeHost);
                instance.serverDefHost = HostConfig.mediaConeHost;

                instance.mediaErrorNum = PreferenceUtils.getInt(
                        ConnectionController.maxMediaNumKey, 0);
                instance.mediaHost = PreferenceUtils.getString(
                        ConnectionController.mediaBackHostKey, "");
                instance.mediaDefHost = "";

                instance.pipeErrorThd = PreferenceUtils.getInt(
                        ConnectionController.maxPipeNumKey, 0);
                instance.pipeIp = PreferenceUtils.getString(
                        ConnectionController.pipeBackHostKey,
                        HostConfig.pipeHost);
                instance.pipeDefIp = HostConfig.pipeHost;

                instance.payErrorNum = PreferenceUtils.getInt(
                        ConnectionController.maxPipeNumKeyLegacy, 0);
                instance.payHost = PreferenceUtils.getString(
                        ConnectionController.pipeBackHostKeyLegacy,
                        HostConfig.pipeConeHost);
                instance.payDefHost = HostConfig.pipeConeHost;

                instance.passportErrorNum = PreferenceUtils.getInt(
                        ConnectionController.maxPipeNumKeyLegacy, 0);
                instance.passportHost = PreferenceUtils.getString(
                        ConnectionController.passportHostKey,
                        HostConfig.apiConeHost);
                instance.passportDefHost = HostConfig.apiConeHost;

                if (BdNetUtil.getStatusInfoString().equals("WIFI")) {//WIFI
                    instance.netType = 3;
                } else if (BdNetUtil.getStatusInfoString().equals("")) {
                    instance.netType = 2;
                } else if (BdNetUtil.getStatusInfoString().equals("")) {
                    instance.netType = 1;
                } else if (BdNetUtil.getStatusInfoString().equals("UNAVAIL")) {
                    instance.netType = 0;
                }

                instance.clientIp = ConfigManager.getInstance().getConfig().clientIP;
                instance.bolMonitor = ConfigManager.getInstance().getConfig().bolMonitor;

                instance.uId = UserManager.getInstance().getNewUid();

                instance.appVersion = VersionManager.getInstance()
                        .getVersionInfo().getVersonName();

                // Concatenating the File with an empty string yields its path string.
                instance.savePath = Environment.getExternalStorageDirectory()
                        + "";

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Only the network type is refreshed on later calls; every other field keeps the value
            // read on the first call.
            if (BdNetUtil.getStatusInfoString().equals("WIFI")) {
                instance.netType = 3;
            } else if (BdNetUtil.getStatusInfoString().equals("")) {
                instance.netType = 2;
            } else if (BdNetUtil.getStatusInfoString().equals("")) {
                instance.netType = 1;
            } else if (BdNetUtil.getStatusInfoString().equals("UNAVAIL")) {
                instance.netType = 0;
            }
        }
        return instance;
    }

    /**
     * Returns the external storage path, reading it again if the first build left it empty.
     */
    public String getSavePath() {
        if (!StringUtils.isNotEmpty(savePath)) {
            savePath = Environment.getExternalStorageDirectory() + "";
        }

        return savePath;
    }

    /**
     * Returns the version name, reloading it from VersionManager when it is empty.
     */
    public String getAppVersion() {
        if (!StringUtils.isNotEmpty(appVersion)) {
            appVersion = VersionManager.getInstance().getVersionInfo()
                    .getVersonName();
        }

        return appVersion;
    }

    /**
     * Returns the client IP from the current config when the cached value is empty; otherwise
     * returns the cached value.
     */
    public String getClientIp() {
        if (!StringUtils.isNotEmpty(clientIp)) {
            clientIp = ConfigManager.getInstance().getConfig().clientIP;
        }

        return clientIp;
    }

    /**
     * Returns the cached uid, or asks UserManager for the new uid when the cached one is empty.
     */
    public String getUId() {
        if (!StringUtils.isNotEmpty(uId)) {
            uId = UserManager.getInstance().getNewUid();
        }

        return uId;
    }
}
