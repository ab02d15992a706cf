package com.sankuai.xm.ui.adapter.holder;

import com.sankuai.xm.ui.adapter.MessageListAdapter;

/**
 * The tag of a chat row: the message it shows and its type code. Every row's holder is one, so
 * the list's handlers can read any row's message through this type or the adapter's.
 */
public class MessageViewHolder extends MessageListAdapter.MessageViewHolder {
}
