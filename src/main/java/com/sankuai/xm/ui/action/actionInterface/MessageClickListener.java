package com.sankuai.xm.ui.action.actionInterface;

/**
 * Message click callback that ActionManager holds for the chat screen.
 */
public interface MessageClickListener {
}
