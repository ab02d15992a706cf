/*
 * Shows header views, then the rows of adapter2, then footer views, through a private WrapAdapter
 * that is set as the RecyclerView's real adapter. Headers and footers sit in LinkedHashMaps, so
 * their order is the order in which their keys were first added. When a header or footer is bound,
 * it is moved into a frame holder. An observer on adapter2 turns every change into a full refresh
 * of the wrapper and an update of the empty view. The constructor sets a vertical
 * LinearLayoutManager.
 */
package com.handmark.pulltorefresh.library.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A vertical RecyclerView that, like a ListView, takes header and footer views (each under a key)
 * around the rows of its adapter, and an empty view shown while the adapter has no rows.
 * Positions of the adapter handed in with setAdapter2 do not count the headers.
 */
public class RecyclerViewCompat extends RecyclerView {

    /** The adapter of the rows between the headers and the footers. */
    public abstract static class Adapter2<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    }

    /**
     * View types of the header and footer rows; adapter2 must not use these two values itself, or
     * its rows would get frame holders.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /**
     * Adding a view under an existing key replaces that view but keeps the key's place in the
     * order.
     */
    private final LinkedHashMap<String, View> headers = new LinkedHashMap<>();
    private final LinkedHashMap<String, View> footers = new LinkedHashMap<>();
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private Adapter2 adapter2;
    private View emptyView;

    /**
     * Every range notification collapses into a full notifyDataSetChanged rather than shifting the
     * range by the header count, and also refreshes the empty view.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public RecyclerViewCompat(Context context) {
        this(context, null);
    }

    public RecyclerViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Moves the observer from the old adapter to the new one, so the old adapter's changes stop
     * reaching here; a null adapter leaves only the headers and footers.
     */
    public void setAdapter2(Adapter2 adapter) {
        if (adapter2 != null) {
            adapter2.unregisterAdapterDataObserver(observer);
        }
        adapter2 = adapter;
        if (adapter2 != null) {
            adapter2.registerAdapterDataObserver(observer);
        }
        setAdapter(wrapAdapter);
        wrapAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public Adapter2 getAdapter2() {
        return adapter2;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void addHeaderView(String key, View view) {
        headers.put(key, view);
        // Adding a header shifts every later position by one, so the whole wrapper is redrawn.
        wrapAdapter.notifyDataSetChanged();
    }

    public void removeHeaderView(String key) {
        // Removing an unknown key changes nothing and triggers no redraw.
        if (headers.remove(key) != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(String key, View view) {
        footers.put(key, view);
        wrapAdapter.notifyDataSetChanged();
    }

    public void removeFooterView(String key) {
        if (footers.remove(key) != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    /** The first row shown, headers counted, or NO_POSITION. */
    public int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        return manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : NO_POSITION;
    }

    /** The last row shown, headers counted, or NO_POSITION. */
    public int getLastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        return manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : NO_POSITION;
    }

    /**
     * With no adapter2 or no rows, the empty view shows and this list is hidden; headers and
     * footers do not count as rows, so they are hidden along with the list.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        boolean empty = adapter2 == null || adapter2.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the map's values into a list, in insertion order, so a position can index them; the
     * copy is rebuilt on every bind.
     */
    private static List<View> views(LinkedHashMap<String, View> map) {
        return new ArrayList<>(map.values());
    }

    private static final class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    /** Headers, then the rows of adapter2, then footers. */
    private final class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int rows() {
            return adapter2 == null ? 0 : adapter2.getItemCount();
        }

        @Override
        public int getItemCount() {
            // For example, 2 headers, 5 rows and 1 footer give 8 positions.
            return headers.size() + rows() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 headers and 5 rows, position 3 maps to row 1 of adapter2, and position 7
            // gives row 5, which is past the rows and so is a footer.
            if (position < headers.size()) {
                return TYPE_HEADER;
            }
            int row = position - headers.size();
            if (row < rows()) {
                return adapter2.getItemViewType(row);
            }
            return TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All header and footer positions share one holder type holding an empty full-width
            // frame.
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                // each fixed view is put into its own frame when it is bound
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedHolder(frame);
            }
            // Any other view type is created by adapter2.
            return adapter2.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View fixed = null;
            if (position < headers.size()) {
                fixed = views(headers).get(position);
            } else if (position - headers.size() >= rows()) {
                // With 2 headers and 5 rows, position 7 takes footer index 7 - 2 - 5 = 0.
                fixed = views(footers).get(position - headers.size() - rows());
            }
            if (fixed == null) {
                // adapter2 receives row positions without the header offset.
                adapter2.onBindViewHolder(holder, position - headers.size());
                return;
            }
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A recycled frame may still hold an earlier fixed view, so it is cleared first; the
            // fixed view is then detached from its old parent, since addView throws for a view
            // that already has one.
            frame.removeAllViews();
            if (fixed.getParent() instanceof ViewGroup) {
                ((ViewGroup) fixed.getParent()).removeView(fixed);
            }
            frame.addView(fixed);
        }
    }
}
