package com.dianping.agentsdk.framework;

import android.view.View;

/**
 * A cell whose rows can be tapped: the listener told of the row tapped.
 */
public interface ItemClickProvider {

    interface OnItemClickListener {
        void onItemClick(View view, int section, int row);
    }

    OnItemClickListener getOnItemClickListener();
}
