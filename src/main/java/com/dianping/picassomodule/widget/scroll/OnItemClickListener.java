package com.dianping.picassomodule.widget.scroll;

import android.view.View;

/** Hears a tap on one item of a pager or scroll row: its view and its index among the items. */
public interface OnItemClickListener {
    void onItemClick(View view, int index);
}
