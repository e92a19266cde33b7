/*
 * Adds no members, so all of its behaviour is inherited from PayResultActivity.
 */
package cn.peldarel.sweetcone.wxapi;

import cn.peldarel.baobao.wxapi.PayResultActivity;

public class WXPayEntryActivity extends PayResultActivity {

}
