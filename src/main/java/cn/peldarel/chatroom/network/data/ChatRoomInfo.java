package cn.peldarel.chatroom.network.data;

import cn.peldarel.sweetcone.data.User;

import java.io.Serializable;
import java.util.List;

/**
 * A chat room: the room, its anchor (user), the other side (yuser), and the gifts received.
 */
public class ChatRoomInfo implements Serializable {
    public Room room;
    public User user;
    public User yuser;
    public List<GiftCnt> giftCntList;

    public static class Room implements Serializable {
        public int isPay;
        public int isInit;
        public long giftGainNum;
        public long liveGainNum;
        public long gameGainNum;
        /** Seconds the room has been live. */
        public long liveNum;
    }

    public static class GiftCnt implements Serializable {
        public String name;
        public int count;
    }
}
