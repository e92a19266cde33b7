package cn.peldarel.chatroom.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The small-gift counter shown in the room. */
public class SmallGiftItemView extends TextView {

    public SmallGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
