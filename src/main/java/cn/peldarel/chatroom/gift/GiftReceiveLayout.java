/*
 * Lays out a vertical column of text rows, one per gift, rebuilding the whole column on each
 * setGiftInfo call.
 */
package cn.peldarel.chatroom.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peldarel.chatroom.network.data.ChatRoomInfo;

import java.util.List;

/** The gifts the anchor received: a row per gift with its count. */
public class GiftReceiveLayout extends LinearLayout {

    public GiftReceiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setGiftInfo(List<ChatRoomInfo.GiftCnt> gifts) {
        // Old rows are dropped first so repeated calls replace the list rather than append to it;
        // a null list leaves the layout empty.
        removeAllViews();
        if (gifts != null) {
            for (ChatRoomInfo.GiftCnt gift : gifts) {
                TextView row = new TextView(getContext());
                row.setText(gift.name + " ×" + gift.count);
                addView(row);
            }
        }
    }
}
