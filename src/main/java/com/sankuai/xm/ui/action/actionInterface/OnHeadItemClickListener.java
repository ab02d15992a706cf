/*
 * Callback for a head item click, given a Context and an int type.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

public interface OnHeadItemClickListener {
    void onItemClick(Context context, int type);
}
