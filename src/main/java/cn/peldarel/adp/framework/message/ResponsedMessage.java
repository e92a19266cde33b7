/*
 * Holds a command number, an error code with its text, and the request it answers. MessageManager
 * sets the error and the original message on the worker thread before dispatch, and listeners read
 * them on the main thread.
 */
package cn.peldarel.adp.framework.message;

/**
 * The answer to a message, or a message raised inside the app. A non-zero error means failure.
 */
public abstract class ResponsedMessage<T> {
    private final int cmd;
    /**
     * Starts at 0, so a response counts as successful until setError gives it a non-zero code.
     */
    private int error = 0;
    private String errorString;
    /**
     * Null unless setOrginalMessage is called, as it is for every HTTP response.
     */
    private BaseMessage<?> orginalMessage;

    public ResponsedMessage(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public boolean hasError() {
        return error != 0;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public BaseMessage<?> getOrginalMessage() {
        return orginalMessage;
    }

    public void setOrginalMessage(BaseMessage<?> orginalMessage) {
        this.orginalMessage = orginalMessage;
    }
}
