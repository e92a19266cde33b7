/*
 * A serializable set of four public strings: url, title, rightText and rightUrl.
 */
package cn.peldarel.adk.data;

import java.io.Serializable;

public class WebViewData implements Serializable {
    public String url;
    public String title;
    public String rightText;
    public String rightUrl;
}
