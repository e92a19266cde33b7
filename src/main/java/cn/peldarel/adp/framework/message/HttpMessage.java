package cn.peldarel.adp.framework.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request sent over HTTP. Parameter values are kept as text, byte arrays (uploads) as they are;
 * a null value is not added.
 */
public class HttpMessage<T> extends BaseMessage<T> {
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean prepared = false;

    public HttpMessage(int cmd) {
        super(cmd);
    }

    public void addParam(String key, Object value) {
        if (value != null) {
            params.put(key, value instanceof byte[] ? value : String.valueOf(value));
        }
    }

    public Object getKey(String key) {
        return params.get(key);
    }

    public void removeParam(String key) {
        params.remove(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /** True once the rules for its command have decorated it. */
    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
