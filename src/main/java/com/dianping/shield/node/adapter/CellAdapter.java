package com.dianping.shield.node.adapter;

import android.view.View;

/**
 * The holder of the view that shows one item of a cell, kept so the view can be bound again and
 * reused.
 */
public class CellAdapter {
    public final View itemView;

    public CellAdapter(View itemView) {
        this.itemView = itemView;
    }
}
