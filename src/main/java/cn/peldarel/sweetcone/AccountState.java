package cn.peldarel.sweetcone;

import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.chatroom.manager.ChatMsgManager;

/**
 * What belongs to the previous account: its message marks, profile and chat messages.
 */
public class AccountState {

    public static void reset() {
        UserManager.getInstance().setLastMid(null);
        UserManager.getInstance().setLastUmid(null);
        UserManager.getInstance().setUserProfile(null);
        ChatMsgManager.getInstance().clear();
    }
}
