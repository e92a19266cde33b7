/*
 * Stores the order being paid where the channel's payment result screen reads it. The fastlove
 * channel uses its own holder; every other channel uses PayResultActivity's static order.
 */
package cn.peldarel.baobao.wxapi;

import cn.peldarel.adk.base.mananger.BuildConfigHolder;
import cn.peldarel.adk.core.data.OrderData;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.fastlove.wxapi.FastlovePayOrderHolder;

public class PayOrderHelper {

    public static void setPendingOrder(OrderData order){
        String channel = BuildConfigHolder.getInstance().getChannel();
        if(StringUtils.isNotEmpty(channel) && "fastlove".equals(channel)){
            FastlovePayOrderHolder.order = order;
        }else{
            // This static field is declared in PayResultActivity.
            WxPayEntryActivity.currentOrder = order;
        }
    }
}
