package cn.peldarel.sweetcone.data;

import java.io.Serializable;
import java.util.List;

/**
 * The mall: the items, the groupon items, and the flags that govern buying and sharing.
 */
public class MallData implements Serializable {
    public String chargeDesc;
    public int timeLimitFlag;
    public int tgShareFlag;
    public String tgShareUrl;
    public int isBan;
    public int bolBindWx;
    public ItemList itemList;
    public ItemList itemListTg;

    public static class ItemList implements Serializable {
        public String title;
        public List<MallItem> item;
    }
}
