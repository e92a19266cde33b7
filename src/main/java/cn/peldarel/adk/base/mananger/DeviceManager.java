/*
 * Keeps one id per install. On its first call getDeviceId reads the id from preferences; if none
 * is stored, it makes a random UUID and saves it, so later calls and later launches return the
 * same string.
 */
package cn.peldarel.adk.base.mananger;

import cn.peldarel.adk.core.preference.PreferenceUtils;

import java.util.UUID;

/**
 * A random id made on first use and kept for the install.
 */
public class DeviceManager {
    private static DeviceManager instance;
    private String deviceId;

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            deviceId = PreferenceUtils.getString("device_id");
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                PreferenceUtils.putString("device_id", deviceId);
            }
        }
        return deviceId;
    }
}
