/*
 * A Serializable pair of strings: an item name and a share URL.
 */
package cn.peldarel.adk.core.data;

import java.io.Serializable;

public class PayResultData implements Serializable {
    public String itemName;
    public String tgShareUrl;
}
