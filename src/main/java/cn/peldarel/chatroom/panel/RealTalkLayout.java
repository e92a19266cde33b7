/*
 * Builds three text views in code and stacks them vertically as title, summary, question;
 * setContent only swaps their text, so the same card can be filled again.
 */
package cn.peldarel.chatroom.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A truth-question card: title, summary and the question. */
public class RealTalkLayout extends LinearLayout {
    private final TextView titleView;
    private final TextView summaryView;
    private final TextView contentView;

    public RealTalkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        summaryView = new TextView(context);
        contentView = new TextView(context);
        // The add order fixes the display order from top to bottom.
        addView(titleView);
        addView(summaryView);
        addView(contentView);
    }

    public void setContent(String title, String summary, String content) {
        titleView.setText(title);
        summaryView.setText(summary);
        contentView.setText(content);
    }
}
