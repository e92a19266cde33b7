/*
 * Inflates the title_bar layout into itself and finds the back, title and right-text views once in
 * the constructor. A click on the back view finishes the host only when the view's context is an
 * Activity, and setting another listener through getBackView replaces that behaviour. The right
 * text keeps the visibility the layout gives it until a setter shows or hides it.
 */
package cn.peldarel.adk.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.adk.R;

/**
 * A screen's title bar: back (closes the screen unless given another listener), the title (from the
 * layout's android:text or set in code), and a right text button.
 */
public class TitleBar extends RelativeLayout {
    private final View backView;
    private final TextView titleText;
    private final TextView rightText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        backView = findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title_text);
        rightText = (TextView) findViewById(R.id.right_text);
        // a layout gives the title as android:text
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // With no android:text in the layout, this sets null, which leaves the title empty.
        titleText.setText(a.getText(0));
        a.recycle();
        backView.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setText(int resId) {
        titleText.setText(resId);
    }

    public void setText(String text) {
        titleText.setText(text);
    }

    public String getText() {
        return titleText.getText().toString();
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
        // The resource overload always shows the button, even for an empty string resource.
        rightText.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        // Null or empty text hides the button as GONE, so it takes no room in the layout.
        rightText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightTextEnable(boolean enabled) {
        rightText.setEnabled(enabled);
    }

    public View getBackView() {
        return backView;
    }
}
