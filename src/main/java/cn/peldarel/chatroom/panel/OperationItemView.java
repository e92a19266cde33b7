/*
 * A centered text button whose icon resource goes in the top drawable slot, so the icon is drawn
 * above the label.
 */
package cn.peldarel.chatroom.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** An operation button: its label over its icon. */
public class OperationItemView extends TextView {

    public OperationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setContent(String text, int iconRes) {
        setText(text);
        // An iconRes of 0 removes the icon.
        setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }
}
