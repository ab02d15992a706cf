package com.dianping.agentsdk.framework;

import android.view.View;

/**
 * A cell whose rows can be long-pressed: the listener told of the row, which says whether it took
 * the press.
 */
public interface ItemLongClickProvider {

    interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int section, int row);
    }

    OnItemLongClickListener getOnItemLongClickListener();
}
