/*
 * Serializable record that pairs a user with a page of chat messages, plus several int counts and
 * flags.
 */
package cn.peldarel.sweetcone.chat.data;

import cn.peldarel.sweetcone.data.User;

import java.io.Serializable;

public class IMChatData implements Serializable {

	public User user;

	public IMChatMsgData msgList;

	public int msgNewNum;

	/*
	 * 是否显示微信
	 */
	public int isShowWx;

	public int isMsgFree;
	
	public int isNew;

}
