package com.dianping.shield.node.adapter;

import android.view.View;

/**
 * The holder of a row's view on a Shield page (a container row's pager or scroll view).
 */
public class ShieldViewHolder extends CellAdapter {
    public ShieldViewHolder(View itemView) {
        super(itemView);
    }
}
