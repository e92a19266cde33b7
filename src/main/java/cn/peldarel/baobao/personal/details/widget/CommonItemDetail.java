/*
 * Inflates common_item_detail into itself, sets the title from the layout's android:text, and
 * exposes the value TextView for setting text.
 */
package cn.peldarel.baobao.personal.details.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldarel.baobao.res.R;

/**
 * A settings row: a label (the android:text given in the layout) and a value.
 */
public class CommonItemDetail extends RelativeLayout {
    private final TextView valueText;

    public CommonItemDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_item_detail, this);
        // Only a resource reference such as @string/... is read here; literal text gives the
        // default 0 and leaves the title unset.
        int label = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        if (label != 0) {
            ((TextView) findViewById(R.id.item_title)).setText(label);
        }
        valueText = (TextView) findViewById(R.id.item_value);
    }

    public TextView getValueText() {
        return valueText;
    }

    public void setTextValue(String value) {
        valueText.setText(value);
    }
}
