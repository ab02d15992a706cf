/*
 * Callback for a long click on a picture, given its Context and UIMessage.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

import com.sankuai.xm.ui.adapter.UIMessage;

public interface PictureLongClickListener {
    boolean onLongClick(Context context, UIMessage uiMessage);
}
