/*
 * Combines several child RecyclerView adapters into one list by laying their items end to end. A
 * merged position is mapped to a child and a local position by walking the entries and summing
 * their item counts. Each child's view types are renumbered into one shared sequence, so that
 * creating a view holder can be routed back to the child that owns that type. An observer class
 * relays child notifications as this adapter's own, with the same positions, and a small adapter
 * shows a list of prebuilt views with one view type per position.
 */
package com.dianping.agentsdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView 合并适配器
 */
public class MergeRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {

    /**
     * Pairs a child adapter with its view-type map. localPosition is scratch state that each
     * findEntry call overwrites, so it must be read right after that call.
     */
    public class AdapterEntry {
        public T adapter;
        public int localPosition;
        /**
         * Keys are the merged view types handed to RecyclerView; values are the child's own view
         * types.
         */
        public Map<Integer, Integer> viewTypeMap;
    }

    public ArrayList<AdapterEntry> entries = new ArrayList<>();
    protected MergedDataObserver observer = new MergedDataObserver();

    /**
     * The last merged view type issued. It only grows, so keys never repeat across entries.
     */
    private int viewTypeCounter = 0;

    @Override
    public int getItemCount() {
        int count = 0;
        for (AdapterEntry entry : entries) {
            count += entry.adapter.getItemCount();
        }

        return count;
    }

    /**
     * Walks the entries and keeps a running total of item counts until the position falls inside
     * one child. Example: children with 3 and 5 items, position 4: the first bound is 3, so the
     * total becomes 3; the second bound is 8, and localPosition is 4 - 3 = 1. Positions past the
     * end return null.
     */
    public AdapterEntry findEntry(int position) {
        int totalCount = 0;
        for (AdapterEntry entry : entries) {
            int currentCount = totalCount + entry.adapter.getItemCount();
            if (position < currentCount) {
                entry.localPosition = position - totalCount;
                return entry;
            } else {
                totalCount = currentCount;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterEntry entry = findEntry(position);
        // local viewType
        final int localViewType = entry.adapter.getItemViewType(entry.localPosition);
        // Reuses the merged type already issued for this local type, so RecyclerView can recycle
        // holders of the same kind.
        if (entry.viewTypeMap.containsValue(localViewType)) {
            for (Map.Entry<Integer, Integer> mapEntry : entry.viewTypeMap.entrySet()) {
                if (mapEntry.getValue() == localViewType) {
                    return mapEntry.getKey();
                }
            }
        }

        // This is the first time this entry reports this local type, so a new merged type is
        // issued. The maps are per entry, so two children that both use local type 0 get different
        // merged types, such as 1 and 2.
        viewTypeCounter++;
        entry.viewTypeMap.put(viewTypeCounter, localViewType);
        return viewTypeCounter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Finds the entry that issued this merged type and asks that child to create a holder with
        // its own local type. Returns null if no entry issued it.
        for (AdapterEntry entry : entries) {
            if (entry.viewTypeMap.containsKey(viewType)) {
                return entry.adapter.onCreateViewHolder(parent, entry.viewTypeMap.get(viewType));
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterEntry entry = findEntry(position);
        // Relies on findEntry having just set localPosition for this position.
        entry.adapter.onBindViewHolder(holder, entry.localPosition);
    }

    @Override
    public long getItemId(int position) {
        // The merged position also serves as the item id.
        return position;
    }

    /**
     * Forwards each child notification unchanged, positions included.
     */
    private class MergedDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Shows a fixed list of prebuilt views. Each position is its own view type, so
     * onCreateViewHolder wraps the view at that index, and binding has nothing to fill in.
     */
    public static class ViewsAdapter extends RecyclerView.Adapter {

        private List<View> views = new ArrayList<>();

        @Override
        public int getItemCount() {
            return views.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Here viewType equals the position, so it indexes the view list directly.
            return new ViewsViewHolder(views.get(viewType));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Return the stable ID for the item at <code>position</code>.
         *
         * @param position Adapter position to query
         * @return the stable ID of the item at position
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static class ViewsViewHolder extends RecyclerView.ViewHolder {
        public ViewsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
