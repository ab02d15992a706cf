package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;

/** A link row: a public account's link (pubView, isPub) or a plain one (singleView). */
public class LinkHolder extends MessageViewHolder {
    public ChatSingleLinkMsgView pubView;
    public ChatLinkMsgView singleView;
    public boolean isPub;
}
