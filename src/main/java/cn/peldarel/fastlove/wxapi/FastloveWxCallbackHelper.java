package cn.peldarel.fastlove.wxapi;

import cn.peldarel.baobao.wxapi.WxCallbackHelper;

import java.lang.ref.WeakReference;

/** The WeChat response listener of the "fastlove" channel, weakly held. */
public class FastloveWxCallbackHelper {
    private static WeakReference<WxCallbackHelper.RespListener> listener;

    public static void registerListener(WxCallbackHelper.RespListener l) {
        listener = new WeakReference<>(l);
    }
}
