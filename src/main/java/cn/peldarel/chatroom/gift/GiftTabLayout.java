/*
 * Extends the gift column with a refresh entry that takes a whole room and passes only its gift
 * counts on to setGiftInfo.
 */
package cn.peldarel.chatroom.gift;

import android.content.Context;
import android.util.AttributeSet;

import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.chatroom.network.data.ChatRoomInfo;

/** The gift list of a room, filled from the room's gift counts. */
public class GiftTabLayout extends GiftReceiveLayout {
    private BaseActivity activity;
    private long zid;

    public GiftTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setZid(long zid) {
        this.zid = zid;
    }

    public void refresh(ChatRoomInfo info) {
        // A null room is ignored and the current rows stay; a room whose list is null clears them.
        if (info != null) {
            setGiftInfo(info.giftCntList);
        }
    }
}
