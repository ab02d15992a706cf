/*
 * A row holder pairing a ChatVCardMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;

public class VCardHolder extends MessageViewHolder {
    public ChatVCardMsgView view;
}
