package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLongTextMsgView;

/** A file row: a long text's file shows as text (longTextView), any other as a file (fileView). */
public class FileViewHolder extends MessageViewHolder {
    public ChatLongTextMsgView longTextView;
    public ChatFileMsgView fileView;
    public boolean isFileView;
}
