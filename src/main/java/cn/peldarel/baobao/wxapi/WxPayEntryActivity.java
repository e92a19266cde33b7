/*
 * Inherits PayResultActivity's payment result handling and its static currentOrder unchanged.
 */
package cn.peldarel.baobao.wxapi;

public class WxPayEntryActivity extends PayResultActivity{

}
