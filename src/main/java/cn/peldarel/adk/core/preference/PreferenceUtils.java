/*
 * Static wrappers over the one preferences file named "settings". The file is opened through
 * AppConfig's context on each call, so AppConfig.setContext must run before any of them. Getters
 * without a default return 0, 0L or null. Writes use apply, which updates memory at once and
 * writes to disk in the background.
 */
package cn.peldarel.adk.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.peldarel.baobao.config.AppConfig;

/**
 * The app's shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs() {
        return AppConfig.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Does the same as putInt. An int argument matches this overload exactly, so put(key, 5)
     * stores an int, while a long argument picks the long overload above.
     */
    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
