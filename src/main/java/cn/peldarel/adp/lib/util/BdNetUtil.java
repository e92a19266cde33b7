/*
 * Reads the active network from ConnectivityManager through the app-wide context. No service, no
 * active network or no connection gives UNAVAIL, Wi-Fi gives WIFI, and any other connected type
 * gives NET. The string form is the enum constant's name.
 */
package cn.peldarel.adp.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.peldarel.baobao.config.AppConfig;

/**
 * The state of the active network.
 */
public class BdNetUtil {

    public enum NetTypeEnum {
        UNAVAIL, WIFI, NET
    }

    public static NetTypeEnum getNetType() {
        ConnectivityManager cm = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetTypeEnum.UNAVAIL;
        }
        // Example: a connected mobile or Ethernet network both give NET.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetTypeEnum.WIFI : NetTypeEnum.NET;
    }

    /** "WIFI", "NET" or "UNAVAIL". */
    public static String getStatusInfoString() {
        return getNetType().name();
    }
}
