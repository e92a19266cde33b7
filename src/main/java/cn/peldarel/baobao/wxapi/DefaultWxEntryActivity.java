/*
 * Inherits all Weixin callback handling from WxBaseActivity, adding nothing.
 */
package cn.peldarel.baobao.wxapi;

public class DefaultWxEntryActivity extends WxBaseActivity {
}
