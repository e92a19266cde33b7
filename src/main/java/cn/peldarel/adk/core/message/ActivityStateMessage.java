package cn.peldarel.adk.core.message;

import cn.peldarel.adk.core.data.ActivityStateData;
import cn.peldarel.adp.framework.message.CustomResponsedMessage;

/** The app went to the background or came back (2007000). */
public class ActivityStateMessage extends CustomResponsedMessage<ActivityStateData> {

    public ActivityStateMessage(ActivityStateData data) {
        super(2007000, data);
    }
}
