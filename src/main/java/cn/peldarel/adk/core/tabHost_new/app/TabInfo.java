/*
 * A tab's fragment and its index, both filled in by the caller.
 */
package cn.peldarel.adk.core.tabHost_new.app;

import android.support.v4.app.Fragment;

public class TabInfo {
    public Fragment fragment;
    public int index;
}
