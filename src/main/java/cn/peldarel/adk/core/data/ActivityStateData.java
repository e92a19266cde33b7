/*
 * Carries a background flag and a top activity name as its sender sets them.
 */
package cn.peldarel.adk.core.data;

public class ActivityStateData {
    public boolean mIsBackground;
    public String mTopActivity;
}
