package cn.peldarel.adk.base.mananger;

import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.data.ConfData;
import cn.peldarel.adk.data.StategyData;
import cn.peldarel.adp.lib.util.JsonUtils;

/**
 * The strategy config from the last strategy sync, kept across restarts.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private ConfData config;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void saveStategy(StategyData data) {
        if (data != null && data.conf != null) {
            config = data.conf;
            PreferenceUtils.putString("key_stategy_conf", JsonUtils.toJson(config));
        }
    }

    /** The saved config, or an empty one before the first sync. */
    public ConfData getConfig() {
        if (config == null) {
            config = JsonUtils.fromJson(PreferenceUtils.getString("key_stategy_conf"), ConfData.class);
            if (config == null) {
                config = new ConfData();
            }
        }
        return config;
    }
}
