/*
 * A hidden loading label that becomes visible on startRefresh and hides on completeRefresh; the
 * refreshing flag lets one refresh run at a time, and the outcome given to completeRefresh is
 * handed to the listener on the next start.
 */
package cn.peldarel.adp.widget.ListView;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.b.resources.ResourceIds;

/**
 * A list header that shows while a pull-to-refresh runs and tells its listener.
 */
public class PullHeaderView extends TextView {
    private OnRefreshListener listener;
    private boolean refreshing = false;
    private boolean lastRefreshSucc = true;

    public interface OnRefreshListener {
        void onRefresh(boolean lastRefreshSucc);
    }

    public PullHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(ResourceIds.LoadingIds.def_loading);
        setVisibility(GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        // A second start while one runs is ignored, so completeRefresh must come before another
        // onRefresh.
        if (!refreshing) {
            refreshing = true;
            setVisibility(VISIBLE);
            if (listener != null) {
                listener.onRefresh(lastRefreshSucc);
            }
        }
    }

    public void completeRefresh(boolean succeeded) {
        refreshing = false;
        lastRefreshSucc = succeeded;
        setVisibility(GONE);
    }
}
