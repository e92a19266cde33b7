/*
 * An immutable pair of a version name and an inner version name, both fixed by the constructor and
 * read through getters.
 */
package cn.peldarel.adk.core.data;

public class VersionInfo {
    private final String versionName;
    private final String innerVersionName;

    public VersionInfo(String versionName, String innerVersionName) {
        this.versionName = versionName;
        this.innerVersionName = innerVersionName;
    }

    public String getVersonName() {
        return versionName;
    }

    public String getInnerVersionName() {
        return innerVersionName;
    }
}
