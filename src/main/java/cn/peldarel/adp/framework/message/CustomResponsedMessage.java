package cn.peldarel.adp.framework.message;

/**
 * A message raised inside the app, carrying its data to the listeners of its command.
 */
public class CustomResponsedMessage<T> extends ResponsedMessage<T> {
    private final T data;

    public CustomResponsedMessage(int cmd, T data) {
        super(cmd);
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
