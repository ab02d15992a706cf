/*
 * A row holder pairing a ChatPictureMsgView with the MessageViewHolder fields.
 */
package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;

public class PictureHolder extends MessageViewHolder {
    public ChatPictureMsgView view;
}
