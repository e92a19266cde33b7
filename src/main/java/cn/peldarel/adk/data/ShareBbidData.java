package cn.peldarel.adk.data;

import java.io.Serializable;

/** What is shared, per channel; type 0 WeChat friend, 1 moments. */
public class ShareBbidData implements Serializable {
    public int type;
    public ShareItem qzone = new ShareItem();
    public ShareItem moments = new ShareItem();
    public ShareItem weixin = new ShareItem();

    public static class ShareItem implements Serializable {
        public String picUrl;
        public String link;
        public String text;
    }
}
