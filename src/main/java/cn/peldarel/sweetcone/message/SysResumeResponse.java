package cn.peldarel.sweetcone.message;

import cn.peldarel.adk.base.message.JsonHttpResponsedMessage;

/** The answer to the resume stat (1001008). */
public class SysResumeResponse extends JsonHttpResponsedMessage {

    public SysResumeResponse(int cmd) {
        super(cmd);
    }
}
