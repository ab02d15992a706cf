package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.LinkMessage;

/**
 * The app's adapter of a public account's link message row; the view pairs it with its default.
 */
public interface IPubLinkMsgAdapter extends IExtraAdapter<LinkMessage> {
}
