/*
 * A request rule that adds shared parameters to each outgoing HttpMessage for its command. It adds
 * the user id, network type, api version and cached location, plus app, device and channel
 * identity when hasLogin is 0. Then, except for four commands, it serializes all parameters to
 * JSON, encodes the UTF-8 bytes with ByteUtils, asks the native adapter for a signature and adds
 * it as a parameter. The signature is computed last, so it covers every parameter added before it.
 */
package cn.peldarel.adk.base.network;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.base.mananger.DeviceManager;
import cn.peldarel.adk.base.mananger.ImageCacheManager;
import cn.peldarel.adk.base.mananger.UserManager;
import cn.peldarel.adk.base.mananger.VersionManager;
import cn.peldarel.adk.core.data.VersionInfo;
import cn.peldarel.adk.core.util.ByteUtils;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adp.framework.rule.HttpMessageRule;
import cn.peldarel.adp.framework.message.HttpMessage;
import cn.peldarel.adp.lib.util.BdNetUtil;
import cn.peldarel.baobao.ndkadapter.NDKAdapterInterface;

import com.umeng.analytics.AnalyticsConfig;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONObject;

public class HttpHeaderDecorator extends HttpMessageRule {
    private static Random random = new Random(System.currentTimeMillis());
    public HttpHeaderDecorator(int cmd) {
        super(cmd);
    }

    @Override
    public HttpMessage decorate(HttpMessage httpMessage) {
        addCommonParams(httpMessage);
        return httpMessage;
    }

    private void addCommonParams(HttpMessage message) {
        VersionInfo versionInfo = VersionManager.getInstance().getVersionInfo();
        //加入通用参数
        message.addParam("", UserManager.getInstance().getNewUid());
        message.addParam("netType", BdNetUtil.getStatusInfoString());
        // Only these three commands get ssl set to 1.
        if (message.getCmd() == 1001001 || message.getCmd() == 1033000 || message.getCmd() == 1033001) {
            message.addParam("ssl", Integer.valueOf(1));
        }
        //api version
        if (versionInfo != null) {
            message.addParam("apiVersion", versionInfo.getInnerVersionName());
        }

        // The cached location is added only when it has an address and the message lacks longitude
        // or latitude; a caller that supplies both keeps its own pair.
        if (ImageCacheManager.getInstance().location != null && ImageCacheManager.getInstance().location.address != null && (message.getKey("longitude") == null || message.getKey("latitude") == null)) {
            message.addParam("longitude", String.valueOf(ImageCacheManager.getInstance().location.address.getLongitude()));
            message.addParam("latitude", String.valueOf(ImageCacheManager.getInstance().location.address.getLatitude()));
        }
        // When hasLogin is 0, meaning a login is still needed, the message carries app name, OS,
        // device id and channel.
        if (UserManager.getInstance().getHasLogin() == 0) {
            message.addParam("appName", AppConfig.appName);
            message.addParam("deviceOs", "Android");
            message.addParam("deviceId", DeviceManager.getInstance().getDeviceId());
            String channelInfo;
            // A non-empty device token is sent as the channel in preference to the analytics
            // channel.
            if (StringUtils.isNotEmpty(AppConfig.deviceToken)) {
                channelInfo = AppConfig.deviceToken;
            } else {
                channelInfo = AnalyticsConfig.getChannel(AppConfig.getContext());
            }
            message.addParam("channel", channelInfo);
        }

        // The removal happens before the JSON is built, so whatever this key held is not part of
        // the signed content.
        message.removeParam("");
        String sign = "";
        // These four commands are sent without a signature.
        if (message.getCmd() != 1007004
                && message.getCmd() != 1007005
                && message.getCmd() != 1004003
                && message.getCmd() != 1007007
                ) {
            JSONObject json = new JSONObject(message.getParams());
            String jsonStr = json.toString();

            if (jsonStr != null) {

                try {
                    String jsonEncoded = ByteUtils.encode(jsonStr.getBytes("UTF-8"));
                    sign = NDKAdapterInterface.sharedInstance().getRequestSign(jsonEncoded);
                    // A null signature from the native adapter, or an encoding exception, leaves
                    // the message unsigned.
                    if (sign != null) {
                        message.addParam("", sign);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
