/*
 * A FrameLayout with only the code constructor, so it cannot be inflated from XML.
 */
package cn.peldarel.adk.core.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CustomView extends FrameLayout {

    public CustomView(Context context) {
        super(context);
    }
}
