package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.adapter.ILinkMsgAdapter;

/**
 * The default adapter of a link message's row: the view's own layout serves.
 */
public class LinkMsgAdapter extends BaseMsgAdapter implements ILinkMsgAdapter {
}
