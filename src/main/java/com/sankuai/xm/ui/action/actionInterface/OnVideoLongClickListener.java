/*
 * Callback with no parameters for a long click on a video, returning a boolean.
 */
package com.sankuai.xm.ui.action.actionInterface;

public interface OnVideoLongClickListener {
    public boolean onLongClick();
}
