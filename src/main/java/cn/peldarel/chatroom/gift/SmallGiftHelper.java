/*
 * Sums the counts of every gift in a room and writes the total, formatted by NumberFormatter, into
 * one small view.
 */
package cn.peldarel.chatroom.gift;

import android.view.View;

import cn.peldarel.chatroom.network.data.ChatRoomInfo;
import cn.peldarel.chatroom.util.NumberFormatter;

/** Shows the room's gift count on the small-gift view. */
public class SmallGiftHelper {
    private final SmallGiftItemView view;

    public SmallGiftHelper(SmallGiftItemView view) {
        this.view = view;
    }

    public void refresh(ChatRoomInfo info) {
        int count = 0;
        if (info.giftCntList != null) {
            for (ChatRoomInfo.GiftCnt gift : info.giftCntList) {
                count += gift.count;
            }
        }
        view.setText(NumberFormatter.format(count));
        // A zero total hides the view; a total of 12345, for example, is shown as 1.2万.
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
