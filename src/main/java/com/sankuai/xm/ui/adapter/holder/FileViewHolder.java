package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatLongTextMsgView;
import com.sankuai.xm.ui.adapter.ChatLogAdapter;

/**
 * A file row: a long text's file shows as text (longTextView), any other as a file (fileView); the
 * chat screen's file holder, whose fields ChatLogAdapter fills from these.
 */
public class FileViewHolder extends ChatLogAdapter.FileView {
    public ChatLongTextMsgView longTextView;
    public ChatFileMsgView fileView;
    public boolean isFileView;
}
