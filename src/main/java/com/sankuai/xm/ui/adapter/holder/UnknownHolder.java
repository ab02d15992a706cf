/*
 * A row holder pairing a ChatUnKnownMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatUnKnownMsgView;

public class UnknownHolder extends MessageViewHolder {
    public ChatUnKnownMsgView view;
}
