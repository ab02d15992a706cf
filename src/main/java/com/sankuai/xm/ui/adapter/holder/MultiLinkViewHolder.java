/*
 * A row holder pairing a ChatMultiLinkMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatMultiLinkMsgView;

public class MultiLinkViewHolder extends MessageViewHolder {
    public ChatMultiLinkMsgView view;
}
