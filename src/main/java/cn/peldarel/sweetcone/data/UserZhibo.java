package cn.peldarel.sweetcone.data;

import java.io.Serializable;

/** A user's live-room figures. */
public class UserZhibo implements Serializable {
    public long giftTtGainNum;
}
