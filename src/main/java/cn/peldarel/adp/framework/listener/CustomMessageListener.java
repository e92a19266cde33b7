/*
 * A MessageListener subtype that only binds the listener to one command.
 */
package cn.peldarel.adp.framework.listener;

public abstract class CustomMessageListener extends MessageListener {

    public CustomMessageListener(int cmd) {
        super(cmd);
    }
}
