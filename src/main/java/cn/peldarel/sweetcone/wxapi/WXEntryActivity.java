/*
 * Adds no members, so all of its behaviour is inherited from WxBaseActivity.
 */
package cn.peldarel.sweetcone.wxapi;

import cn.peldarel.baobao.wxapi.WxBaseActivity;

public class WXEntryActivity extends WxBaseActivity {

}
