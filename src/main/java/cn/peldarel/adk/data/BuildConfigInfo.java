/*
 * Holds three plain string values, all public and possibly null.
 */
package cn.peldarel.adk.data;

public class BuildConfigInfo {
    public String qqAppId;
    public String weixinAppId;
    public String weiboApiKey;
}
