/*
 * Callback for a long press on a chat message, given the context, the message and its list
 * position.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

import com.sankuai.xm.ui.adapter.UIMessage;

public interface MessageLongClickListener {
    void onLongClickListener(Context context, UIMessage message, int position);
}
