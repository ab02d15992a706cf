/*
 * Contract for list views backed by a RecyclerView, exposing that inner view and its adapter.
 */
package com.dianping.picassocontroller.render.list;

import android.support.v7.widget.RecyclerView;

public interface ListComponentView {

    public RecyclerView getInnerView();

    public void setAdapter(RecyclerView.Adapter adapter);

    RecyclerView.Adapter getAdapter();
}
