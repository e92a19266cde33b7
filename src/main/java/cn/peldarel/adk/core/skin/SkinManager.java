package cn.peldarel.adk.core.skin;

import cn.peldarel.adk.core.preference.PreferenceUtils;

/**
 * Day (0) or night (1) mode; night lays nightColor over each screen.
 */
public class SkinManager {
    public static int nightColor = 0x66000000;
    private static SkinManager instance;

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public int getMode() {
        return PreferenceUtils.getInt("skin_mode", 0);
    }
}
