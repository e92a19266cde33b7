package cn.peldarel.baobao.share;

import android.content.Context;

import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.sweetcone.sync.data.ShareSysInitData;

/**
 * Share settings from sys init.
 */
public class ShareConfig {
    public static ShareSysInitData share;

    /** The Weibo redirect URL from sys init, else the app's own. */
    public static String getRedirectUrl(Context context) {
        if (share != null && StringUtils.isNotEmpty(share.redirectUrl)) {
            return share.redirectUrl;
        }
        return "http://" + context.getPackageName() + "/weibo";
    }
}
