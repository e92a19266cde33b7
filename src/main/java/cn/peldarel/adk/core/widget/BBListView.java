/*
 * Watches its own touches and starts the header's refresh when a drag that began with the first
 * row visible ends far enough below its start. The list still scrolls normally because every event
 * is also passed to super.
 */
package cn.peldarel.adk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.peldarel.adp.widget.ListView.PullHeaderView;

/**
 * A list that refreshes when pulled down from its top.
 */
public class BBListView extends ListView {
    private PullHeaderView pullHeader;
    private float downY = -1;

    public BBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefresh(PullHeaderView header) {
        pullHeader = header;
        addHeaderView(header);
    }

    public void completePullRefresh() {
        if (pullHeader != null) {
            pullHeader.completeRefresh(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullHeader != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A press made while the first row is scrolled away stores -1, which the up branch
                // treats as no pull.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
                // The threshold is 60 dp; on a density 2 screen, a drag must exceed 120 pixels.
                if (ev.getY() - downY > getResources().getDisplayMetrics().density * 60) {
                    pullHeader.startRefresh();
                }
                downY = -1;
            }
        }
        return super.onTouchEvent(ev);
    }
}
