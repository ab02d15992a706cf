/*
 * A row holder pairing a ChatLocationMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatLocationMsgView;

public class LocationViewHolder extends MessageViewHolder {
    public ChatLocationMsgView view;
}
