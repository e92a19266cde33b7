/*
 * One serializable mall item with display text, a price string and a high-price flag.
 */
package cn.peldarel.sweetcone.data;

import java.io.Serializable;

public class MallItem implements Serializable {
    public String itemId;
    public String name;
    public String desc;
    public String priceStr;
    public int isHighPrice;
}
