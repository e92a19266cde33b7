/*
 * A mutable event with an int type plus optional context, request code, activity, payload, extra
 * and from fields; the constructors chain so type is always set first, then context, then
 * requestCode, and every other field is assigned directly.
 */
package cn.peldarel.adk.eventbus;

import android.content.Context;

import cn.peldarel.adk.core.BaseActivity;

/**
 * An app-wide event posted on EventBus; type says what it asks for.
 */
public class AppEvent {
    public int type;
    public Context context;
    public int requestCode;
    public BaseActivity activity;
    public boolean needRegister;
    public Object data;
    public Object extra;
    public int from;

    public AppEvent(int type) {
        this.type = type;
    }

    public AppEvent(int type, Context context) {
        this(type);
        this.context = context;
    }

    public AppEvent(int type, Context context, int requestCode) {
        this(type, context);
        this.requestCode = requestCode;
    }
}
