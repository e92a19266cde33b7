/*
 * HTTP request for command 1043001 that carries the current new uid from UserManager as its
 * parameter, with the socket command set to 0.
 */
package cn.peldarel.baobao.personal.message;

import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;

public class UserUpdateRequestMessage extends BBBaseHttpMessage {

	public UserUpdateRequestMessage() {
		super(1043001);
		this.mSocketCmd = 0;
		addParam("", UserManager.getInstance().getNewUid());
	}

}
