package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.adapter.IEventMsgAdapter;

/**
 * The default adapter of an event (notice) message's row: the view's own layout serves.
 */
public class EventMsgAdapter extends BaseMsgAdapter implements IEventMsgAdapter {
}
