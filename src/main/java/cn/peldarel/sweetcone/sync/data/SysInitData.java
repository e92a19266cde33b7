/*
 * Serializable holder for the start-up reply. switchConfig starts as a new SwitchConfig, while the
 * other object fields start null; SyncService reads the polling ints.
 */
package cn.peldarel.sweetcone.sync.data;

import cn.peldarel.adk.data.ConfData;

import java.io.Serializable;
import java.util.LinkedList;

public class SysInitData implements Serializable {
    public AppConfigData appConfig;
    public LinkedList<ZoomTag> zroomTag;
    public int needReg;
    public VersionData version;
    public SwitchConfig switchConfig = new SwitchConfig();
    public ConfData conf;
    public ShareSysInitData share;
    public int statusPollingTime;
    public int waitPollingTime;
    public int zmsgPollingTime;
}
