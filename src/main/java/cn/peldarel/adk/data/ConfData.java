/*
 * A plain Serializable set of public fields. ConfigManager saves it as JSON, and before the first
 * sync it returns a fresh instance whose ints are 0 and whose strings are null.
 */
package cn.peldarel.adk.data;

import java.io.Serializable;

/**
 * Connection and client settings from sys init and the strategy sync.
 */
public class ConfData implements Serializable {
    public int longConnectStrategy;
    public int libcurlHttpStrategy;
    public int cdpUploadNetworkLog;
    public int peldarelErrorThd;
    public int mediaErrorThd;
    public int pipeErrorThd;
    public int payErrorThd;
    public String peldarelIp;
    public String mediaIp;
    public String pipeIp;
    public String payIp;
    public int imTimeOut;
    public int questionVersion;
    public String startPicUrl;
    public String clientIP;
    public int bolMonitor;
}
