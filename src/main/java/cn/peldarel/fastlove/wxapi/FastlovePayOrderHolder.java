package cn.peldarel.fastlove.wxapi;

import cn.peldarel.adk.core.data.OrderData;

/** The order being paid through WeChat in the "fastlove" channel. */
public class FastlovePayOrderHolder {
    public static OrderData order;
}
