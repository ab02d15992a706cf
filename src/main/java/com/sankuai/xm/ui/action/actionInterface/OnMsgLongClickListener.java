/*
 * Callback for a long click on a message at a list position, returning a boolean.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

import com.sankuai.xm.ui.adapter.UIMessage;

public interface OnMsgLongClickListener {
    public boolean onMsgLongClick(Context context, UIMessage uiMessage, int position);
}
