/*
 * A centred text footer. showLoadMore sets the loading text from ResourceIds and makes the footer
 * visible.
 */
package cn.peldarel.adk.core.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.b.resources.ResourceIds;

/** A list footer that shows the loading-more text. */
public class ListFooterView extends TextView {

    public ListFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void showLoadMore() {
        setText(ResourceIds.LoadingIds.def_loading);
        // Nothing here hides the footer again; callers set its visibility themselves.
        setVisibility(VISIBLE);
    }
}
