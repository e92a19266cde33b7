package cn.peldarel.adp.base;

import cn.peldarel.adk.core.connection.MessageRouter;
import cn.peldarel.adp.framework.message.BaseMessage;

/**
 * Sends requests for a screen: each carries the screen's unique id as its tag.
 */
public class BaseModel {
    private int uniqueId;

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void sendMessage(BaseMessage<?> message) {
        if (message.getTag() == 0) {
            message.setTag(uniqueId);
        }
        MessageRouter.getInstance().send(message);
    }
}
