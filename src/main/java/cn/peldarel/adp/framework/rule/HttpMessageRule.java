package cn.peldarel.adp.framework.rule;

import cn.peldarel.adp.framework.message.HttpMessage;

/**
 * Decorates every outgoing HttpMessage of its command before it is sent.
 */
public abstract class HttpMessageRule {
    private final int cmd;

    public HttpMessageRule(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public abstract HttpMessage decorate(HttpMessage httpMessage);
}
