/*
 * Callback for an item chosen after a message long click; the chosen type and list position are
 * passed in and an int is returned.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

import com.sankuai.xm.ui.adapter.UIMessage;

public interface OnMsgLongClickItemListener {
    public int onLongClickItemChoosed(Context context, UIMessage uiMessage, int type, int position);
}
