/*
 * Contract that MListViewBaseAdapter forwards its RecyclerView callbacks to, plus data operations
 * (render, insert, update, remove, refresh) that take React Native bridge arrays and maps.
 */
package com.meituan.android.mrn.component.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface IMListViewAdapter<T extends RecyclerView.ViewHolder> {
    T onCreateViewHolder(ViewGroup parent, int viewType);

    void onViewRecycled(T holder);

    boolean onFailedToRecycleView(T holder);

    void onDestroy();

    void onBindViewHolder(T holder, int position);

    int getItemCount();

    int getItemViewType(int position);

    void renderItem(ReadableArray data, ReadableArray options, double extra);

    void insertItemData(ReadableArray data, int index, int count, double extra);

    void updateItemData(ReadableMap data, int index, int count, double extra);

    void removeItemData(int index, int count, int flag, double extra);

    /**
     * Called by the base adapter on attach, and before it reads the item count after a change.
     */
    void refreshData();

    long getItemId(int position);
}
