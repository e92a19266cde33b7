/*
 * Lazily built singleton exposing two debug flags. It reads them from preferences only when
 * ProcessManager counts more than one process; otherwise test mode stays off and debug connect
 * mode stays on.
 */
package cn.peldarel.adk.base.mananger;

import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.core.process.ProcessManager;

public class DebugSettings {
    private static DebugSettings instance = null;
    private boolean testMode = false;

    private boolean debugConnectMode = true;

    private DebugSettings() {
        // With one process or none, preferences are never read and the field defaults apply.
        if (hasMultipleProcesses()) {
            loadDebugSettings();
        }
    }

    public static DebugSettings getInstance() {
        if (instance == null) {
            instance = new DebugSettings();
        }
        return instance;
    }

    public boolean hasMultipleProcesses() {
        return ProcessManager.getInstance().getProcessCount() > 1;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isDebugConnectMode() {
        return debugConnectMode;
    }

    private void loadDebugSettings() {
        // The preference defaults match the field initial values, so a missing key behaves like
        // the single-process case.
        debugConnectMode = PreferenceUtils.getBoolean("debug_connect_mode", true);
        testMode = PreferenceUtils.getBoolean("test_mode", false);
    }
}
