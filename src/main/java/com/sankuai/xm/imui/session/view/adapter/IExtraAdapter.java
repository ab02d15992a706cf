package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * A message view's adapter for one message kind; a view pairs the app's one with its default.
 */
public interface IExtraAdapter<M extends IMMessage> extends IMsgAdapter {
}
