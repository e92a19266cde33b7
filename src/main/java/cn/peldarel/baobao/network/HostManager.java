/*
 * Switches request URLs from the main API and media hosts to alternative hosts after too many
 * consecutive failures. The constructor loads saved thresholds and hosts from preferences and
 * registers the single instance as the message framework's host switcher, so getInstance must run
 * before any switching happens. onHttpResult counts failures per host and resets a count on
 * success, and switchUrl reads those counts to decide whether to rewrite a URL. setThresholds and
 * setHosts update the fields and persist them for the next launch.
 */
package cn.peldarel.baobao.network;

import cn.peldarel.adk.BaseApplication;
import cn.peldarel.adk.core.connection.ConnectionController;
import cn.peldarel.adk.core.host.HostConfig;
import cn.peldarel.adk.core.preference.PreferenceUtils;
import cn.peldarel.adk.core.util.StringUtils;
import cn.peldarel.adp.framework.MessageManager;
import cn.peldarel.adp.framework.client.HostSwitcher;
import cn.peldarel.adp.lib.network.http.HttpContext;
import cn.peldarel.adp.lib.util.BdNetUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * Host配置管理
 *
 * 某个host的连续错误次数超过阀值,并且备用host不为空时,改用备用host.<br/>
 *
 */
public class HostManager implements HostSwitcher{

    /**
     * 应用端API连续错误次数
     */
    private volatile int apiErrorCount = 0;

    /**
     * 应用端媒体连续错误次数
     */
    private volatile int mediaErrorCount = 0;

    private volatile int apiRetryCount = 0;

    private volatile int mediaRetryCount = 0;

    /**
     * API错误上限阀值
     */
    private int apiErrorLimit = 10;

    /**
     * 媒体错误上限阀值
     */
    private int mediaErrorLimit = 10;

    private int apiBackupLimit = 10;

    private int mediaBackupLimit = 10;

    /**
     * API备用Host
     */
    private String apiHost = null;

    /**
     * 媒体备用Host
     */
    private String mediaHost = null;

    private String apiBackupHost = null;

    private String mediaBackupHost = null;

    private static HostManager instance;

    /**
     * Every limit defaults to 10 when nothing is saved. Hosts saved by setHosts already carry the
     * scheme and trailing slash.
     */
    private HostManager(){
        apiErrorLimit = PreferenceUtils.getInt(ConnectionController.maxApiNumKey, 10);
        mediaErrorLimit = PreferenceUtils.getInt(ConnectionController.maxMediaNumKey, 10);
        apiBackupLimit = PreferenceUtils.getInt(ConnectionController.maxPipeNumKey, 10);
        mediaBackupLimit = PreferenceUtils.getInt(ConnectionController.maxPipeNumKeyLegacy, 10);

        apiHost = PreferenceUtils.getString(ConnectionController.apiBackHostKey);
        mediaHost = PreferenceUtils.getString(ConnectionController.mediaBackHostKey);
        apiBackupHost = PreferenceUtils.getString(ConnectionController.pipeBackHostKey);
        mediaBackupHost = PreferenceUtils.getString(ConnectionController.pipeBackHostKeyLegacy);

        // From here on, the framework passes URLs through switchUrl and request results through
        // onHttpResult.
        MessageManager.getInstance().setHostSwitcher(this);
    }

    /**
     * Lazily creates the instance on the first call.
     */
    public static HostManager getInstance(){
        if(instance == null){
            instance = new HostManager();
        }
        return instance;
    }


    /**
     * 设置阀值
     */
    public void setThresholds(int apiErrorLimit,int mediaErrorLimit,int apiBackupLimit,int mediaBackupLimit){
        this.apiErrorLimit = apiErrorLimit;
        this.mediaErrorLimit = mediaErrorLimit;
        this.apiBackupLimit = apiBackupLimit;
        this.mediaBackupLimit = mediaBackupLimit;

        PreferenceUtils.putInt(ConnectionController.maxApiNumKey,this.apiErrorLimit);
        PreferenceUtils.putInt(ConnectionController.maxMediaNumKey,this.mediaErrorLimit);
        PreferenceUtils.putInt(ConnectionController.maxPipeNumKey,this.apiBackupLimit);
        PreferenceUtils.putInt(ConnectionController.maxPipeNumKeyLegacy, this.mediaBackupLimit);
    }

    /**
     * 设置host config
     */
    public void setHosts(String apiHost,String mediaHost,String apiBackupHost,String mediaBackupHost){
        // Each host name is wrapped with the http scheme and a trailing slash so it can replace a
        // whole prefix. String.format turns a null argument into the text null.
        this.apiHost = String.format("http://%s/",apiHost);
        this.mediaHost = String.format("http://%s/",mediaHost);
        this.apiBackupHost = String.format("http://%s/",apiBackupHost);
        this.mediaBackupHost = String.format("http://%s/",mediaBackupHost);

        // host存入SP供下次使用
        PreferenceUtils.putString(ConnectionController.apiBackHostKey,this.apiHost);
        PreferenceUtils.putString(ConnectionController.mediaBackHostKey, this.mediaHost);
        PreferenceUtils.putString(ConnectionController.pipeBackHostKey,this.apiBackupHost);
        PreferenceUtils.putString(ConnectionController.pipeBackHostKeyLegacy,this.mediaBackupHost);
    }

    @Override
    public String switchUrl(String oriUrl) {
        // A null URL, or one matching neither prefix, is returned unchanged.
        String retUrl = oriUrl;
        if(oriUrl!=null){
            // The URL prefix picks which counter, limit and alternative host apply. Rewriting also
            // needs that host to be non-empty.
            if(oriUrl.startsWith(HostConfig.mediaConeHost))
            {
                //错误次数超过阀值的时候改用备用host
                if(apiErrorCount>apiErrorLimit && StringUtils.isNotEmpty(apiHost)){
                    //umeng统计
                    MobclickAgent.onEvent(BaseApplication.getInstance(),"api_host_back");
                    // The comparison is strict: with a limit of 10, switching starts only once 11
                    // consecutive failures are counted. replace swaps every occurrence of the
                    // prefix, so the prefix followed by "user/info" becomes apiHost followed by
                    // "user/info".
                    retUrl = oriUrl.replace(HostConfig.mediaConeHost,apiHost);
                }

            } else if(oriUrl.startsWith("http://files.app.example/")){
                //错误次数超过阀值的时候改用备用host
                if(mediaErrorCount>mediaErrorLimit&& StringUtils.isNotEmpty(mediaHost)){
                    MobclickAgent.onEvent(BaseApplication.getInstance(),"media_host_back");
                    retUrl = oriUrl.replace("http://files.app.example/", mediaHost);
                }
            }
        }
        return retUrl;
    }

    /**
     * 请求结束时调用此方法,统计各host的连续错误次数
     */
    @Override
    public void onHttpResult(HttpContext resp) {
        // 仅在网络不可用的时候会被阻断
        if (BdNetUtil.getNetType() == BdNetUtil.NetTypeEnum.UNAVAIL) {
            // Failures while offline are not counted, so losing the network alone never pushes a
            // host over its limit.
            return;
        }

        boolean failed = false;

        // Only the response's success flag decides. resp, its request and its response must be
        // non-null.
        if (!resp.getResponse().isSuccess()) {
            failed = true;
        }

        if(failed){
            if(resp.getRequest().getUrl().startsWith(HostConfig.mediaConeHost)){
                //umeng统计
                MobclickAgent.onEvent(BaseApplication.getInstance(),"api_host_error");
                // Only URLs with one of the two prefixes are counted. Any other URL leaves both
                // counters unchanged.
                apiErrorCount++;
            }else if(resp.getRequest().getUrl().startsWith("http://files.app.example/")){
                //umeng统计
                MobclickAgent.onEvent(BaseApplication.getInstance(),"media_host_error");
                mediaErrorCount++;
            }
        }else{
            if(resp.getRequest().getUrl().startsWith(HostConfig.mediaConeHost)){
                // A single success resets the count, so the limit applies only to consecutive
                // failures. Once a count drops back, switchUrl returns URLs to the main host.
                apiErrorCount = 0;
            }else if(resp.getRequest().getUrl().startsWith("http://files.app.example/")){
                mediaErrorCount = 0;
            }
        }
    }
}
