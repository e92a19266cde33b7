package cn.peldarel.baobao.common.widget;

import cn.peldarel.adp.base.BaseModel;

/** Sends a screen's post (picture) requests. */
public class PostWriteCtrl extends BaseModel {
}
