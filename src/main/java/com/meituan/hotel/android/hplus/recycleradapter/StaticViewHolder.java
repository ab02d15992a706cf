/*
 * Base view holder with a protected no-argument constructor, so only subclasses or package classes
 * create instances.
 */
package com.meituan.hotel.android.hplus.recycleradapter;

import android.support.v7.widget.RecyclerView;

import com.meituan.android.paladin.Paladin;

public class StaticViewHolder extends RecyclerView.ViewHolder {

    static {
        Paladin.record("b7148231004ce59ed257c4beb169a232");
    }

    protected StaticViewHolder() {
        super(null);
    }
}
