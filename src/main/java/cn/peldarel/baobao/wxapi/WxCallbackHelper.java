/*
 * Routes a Weixin response listener to the holder used by the build's channel. The fastlove
 * channel registers through its own helper; every other channel stores the listener in
 * WxBaseActivity's static weak reference.
 */
package cn.peldarel.baobao.wxapi;

import cn.peldarel.adk.base.mananger.BuildConfigHolder;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.fastlove.wxapi.FastloveWxCallbackHelper;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WxCallbackHelper {

    public interface RespListener{
        void onResponse(BaseResp resp);
    }

    public static void registerListener(RespListener listener){
        String channel = BuildConfigHolder.getInstance().getChannel();
        if(StringUtils.isNotEmpty(channel) && "fastlove".equals(channel)){
            FastloveWxCallbackHelper.registerListener(listener);
        }else{
            // This path holds the listener weakly, so the caller must keep it referenced.
            DefaultWxEntryActivity.setResponseListener(listener);
        }
    }
}
