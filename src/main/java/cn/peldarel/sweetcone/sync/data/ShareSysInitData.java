package cn.peldarel.sweetcone.sync.data;

import java.io.Serializable;

public class ShareSysInitData implements Serializable {
    /** The redirect URL registered for the Weibo sign-in. */
    public String redirectUrl;
}
