/*
 * Only forwards the context to PullHeaderView, so BBListView.setPullRefresh can take it as its
 * header.
 */
package cn.peldarel.adk.core.widget;

import android.content.Context;

import cn.peldarel.adp.widget.ListView.PullHeaderView;

/** The app's pull-to-refresh header. */
public class PullRefreshView extends PullHeaderView {

    public PullRefreshView(Context context) {
        super(context);
    }
}
