/*
 * A row holder pairing a ChatGeneralMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatGeneralMsgView;

public class GeneralViewHolder extends MessageViewHolder {
    public ChatGeneralMsgView view;
}
