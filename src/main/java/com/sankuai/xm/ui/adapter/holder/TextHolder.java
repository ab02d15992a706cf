/*
 * A row holder pairing a ChatTextMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;

public class TextHolder extends MessageViewHolder {
    public ChatTextMsgView view;
}
