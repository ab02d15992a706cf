package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.LinkMessage;

/**
 * The app's adapter of a link message's row; the view pairs it with its default.
 */
public interface ILinkMsgAdapter extends IExtraAdapter<LinkMessage> {
}
