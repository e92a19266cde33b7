/*
 * Reads the installed package's version name and code from the package manager on first use and
 * keeps them in a VersionInfo for later calls.
 */
package cn.peldarel.adk.base.mananger;

import android.content.pm.PackageInfo;

import cn.peldarel.adk.core.data.VersionInfo;
import cn.peldarel.baobao.config.AppConfig;

/**
 * The installed package's version.
 */
public class VersionManager {
    private static VersionManager instance;
    private VersionInfo versionInfo;

    public static VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public VersionInfo getVersionInfo() {
        if (versionInfo == null) {
            try {
                PackageInfo info = AppConfig.getContext().getPackageManager()
                        .getPackageInfo(AppConfig.getContext().getPackageName(), 0);
                // The version code is stored as a decimal string in the inner version name; for
                // example, code 57 gives "57".
                versionInfo = new VersionInfo(info.versionName, String.valueOf(info.versionCode));
            } catch (Exception e) {
                // On failure nothing is cached, so the next call tries the lookup again.
                return null;
            }
        }
        return versionInfo;
    }
}
