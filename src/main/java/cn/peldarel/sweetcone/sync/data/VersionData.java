/*
 * Serializable holder of a version's code, name and URL as public fields.
 */
package cn.peldarel.sweetcone.sync.data;

import java.io.Serializable;

public class VersionData implements Serializable {
    public int versionCode;
    public String versionName;
    public String url;
}
