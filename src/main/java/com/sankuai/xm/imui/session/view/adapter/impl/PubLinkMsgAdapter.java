package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.adapter.IPubLinkMsgAdapter;

/**
 * The default adapter of a public account's link message row: the view's own layout serves.
 */
public class PubLinkMsgAdapter extends BaseMsgAdapter implements IPubLinkMsgAdapter {
}
