/*
 * A request carrying only its command number, with no parameters of its own.
 */
package cn.peldarel.sweetcone.message;

import cn.peldarel.adk.base.message.BBBaseHttpMessage;

/** The sys-init request (1001000). */
public class SysInitRequestMessage extends BBBaseHttpMessage<Object> {

    public SysInitRequestMessage() {
        super(1001000);
    }
}
