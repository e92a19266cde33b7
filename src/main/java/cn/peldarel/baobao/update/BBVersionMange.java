package cn.peldarel.baobao.update;

import cn.peldarel.adk.base.mananger.VersionManager;
import cn.peldarel.adk.core.data.VersionInfo;
import cn.peldarel.sweetcone.sync.data.VersionData;

/**
 * Compares the server's version with the installed one.
 */
public class BBVersionMange {
    private static BBVersionMange instance;
    private VersionData newVersion;

    public static BBVersionMange getInstance() {
        if (instance == null) {
            instance = new BBVersionMange();
        }
        return instance;
    }

    /** Keeps the offered version when it is newer than the installed one; true then. */
    public boolean checkUpdate(boolean force, VersionData version) {
        VersionInfo installed = VersionManager.getInstance().getVersionInfo();
        newVersion = null;
        if (version != null && installed != null
                && version.versionCode > Integer.parseInt(installed.getInnerVersionName())) {
            newVersion = version;
        }
        return newVersion != null;
    }

    public VersionData getNewVersion() {
        return newVersion;
    }
}
