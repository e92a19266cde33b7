package cn.peldarel.adp.framework.task;

import cn.peldarel.adp.framework.message.HttpResponsedMessage;

/**
 * Maps a command to the URL it is posted to and the class its answer is decoded into.
 */
public class HttpMessageTask {
    private final int cmd;
    private final String url;
    private Class<? extends HttpResponsedMessage> responsedClass = HttpResponsedMessage.class;

    public HttpMessageTask(int cmd, String url) {
        this.cmd = cmd;
        this.url = url;
    }

    public int getCmd() {
        return cmd;
    }

    public String getUrl() {
        return url;
    }

    public Class<? extends HttpResponsedMessage> getResponsedClass() {
        return responsedClass;
    }

    public void setResponsedClass(Class<? extends HttpResponsedMessage> responsedClass) {
        this.responsedClass = responsedClass;
    }
}
