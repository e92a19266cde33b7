package cn.peldarel.baobao.share;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Reports a successful share (or paid share) to analytics, with where it came from. */
public class ShareResultReporter {
    private final Context context;
    private final String source;

    private ShareResultReporter(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    public static ShareResultReporter create(Context context, String source) {
        return new ShareResultReporter(context, source);
    }

    public void report() {
        MobclickAgent.onEvent(context, "share_result_success", source);
    }
}
