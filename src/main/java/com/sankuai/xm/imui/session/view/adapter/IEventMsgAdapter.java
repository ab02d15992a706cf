package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.EventMessage;

/**
 * The app's adapter of an event (notice) message's row; the view pairs it with its default.
 */
public interface IEventMsgAdapter extends IExtraAdapter<EventMessage> {
}
