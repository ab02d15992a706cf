/*
 * A row holder pairing a ChatPubNoticeMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatPubNoticeMsgView;

public class PubNoticeHolder extends MessageViewHolder {
    public ChatPubNoticeMsgView view;
}
