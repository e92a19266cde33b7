/*
 * Lazily built singleton holding the analytics channel, read once when it is constructed, and a
 * BuildConfigInfo created on the first getConfig call with empty share-platform ids and cached
 * after that.
 */
package cn.peldarel.adk.base.mananger;

import cn.peldarel.adk.data.BuildConfigInfo;
import cn.peldarel.baobao.config.AppConfig;

import com.umeng.analytics.AnalyticsConfig;

public class BuildConfigHolder {
    private static BuildConfigHolder instance;

    private BuildConfigInfo config;
    private String channel;
    private BuildConfigHolder() {
        // Read only here, so a channel that changes later is not seen.
        channel = AnalyticsConfig.getChannel(AppConfig.getContext());
    }

    public static BuildConfigHolder getInstance() {
        if (instance == null) {
            instance = new BuildConfigHolder();
        }

        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public BuildConfigInfo getConfig() {
        // Later calls return the same object, so changes a caller makes to its fields are kept.
        if (config != null) {
            return config;
        }
        config = new BuildConfigInfo();
        config.qqAppId = "";
        config.weixinAppId = "";
        config.weiboApiKey = "";
        return config;
    }

}
