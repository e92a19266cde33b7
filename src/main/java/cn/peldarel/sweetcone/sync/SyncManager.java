/*
 * Holds one shared SysInitData in an instance created on the first getInstance call;
 * getSysInitData returns null until setSysInitData stores a value, and each set replaces the last.
 */
package cn.peldarel.sweetcone.sync;

import cn.peldarel.sweetcone.sync.data.SysInitData;

/**
 * Holds the last sys-init answer.
 */
public class SyncManager {
    private static SyncManager instance;
    private SysInitData sysInitData;

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public SysInitData getSysInitData() {
        return sysInitData;
    }

    public void setSysInitData(SysInitData data) {
        sysInitData = data;
    }
}
