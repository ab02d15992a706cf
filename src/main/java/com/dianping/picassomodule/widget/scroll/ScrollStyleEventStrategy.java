package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener;

import java.util.List;

/**
 * What one scroll style does with a scroll row's list: the state every style keeps (items,
 * gaps, padding, listeners) and the list adapter that shows the items, and after them the attach
 * view (the adapter's last view) when the row has one. A style lays the cells out and decides
 * which items a list position holds.
 */
abstract class ScrollStyleEventStrategy {

    protected final Context context;
    protected final RecyclerView recyclerView;
    protected ScrollView.ScrollAdapter itemViewAdapter;
    protected int itemCount;
    protected int horizontalGap;
    protected int verticalGap;
    protected int galleryGap;
    protected final Rect padding = new Rect();
    protected boolean vertical;
    protected boolean loop;
    protected boolean gallery;
    protected int layoutRows = 1;
    protected int layoutColumns = 1;
    protected boolean scrollEnable = true;
    protected int selectedIndex = -1;
    protected boolean autoHeight;
    protected List<Integer> autoHeights;
    protected boolean hasAttachView;
    protected OnItemClickListener itemClickListener;
    protected OnPageSelectedListener pageSelectedListener;

    protected final RecyclerView.Adapter<RecyclerView.ViewHolder> listAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            return isAttachPosition(position) ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(context);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            cell.removeAllViews();
            View content = isAttachPosition(position) ? itemViewAdapter.getView(itemCount - 1) : createCell(position);
            if (content != null) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                cell.addView(content);
            }
            cell.setLayoutParams(cellLayoutParams(position));
        }

        @Override
        public int getItemCount() {
            return getListCount() + (hasAttachView && !loop && itemCount > 0 ? 1 : 0);
        }
    };

    ScrollStyleEventStrategy(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /** How many list positions the items take (the attach view comes after them). */
    protected abstract int getListCount();

    /** The content of the cell at the list position. */
    protected abstract View createCell(int position);

    /** The size and spacing of the cell at the list position. */
    protected abstract RecyclerView.LayoutParams cellLayoutParams(int position);

    protected boolean isAttachPosition(int position) {
        return hasAttachView && !loop && itemCount > 0 && position == getListCount();
    }

    /** The items the adapter gives, less the attach view that comes last when the row has one. */
    protected int realItemCount() {
        return Math.max(0, itemCount - (hasAttachView ? 1 : 0));
    }

    /** Applies what changed to the list: padding, layout and the cells. */
    protected void refresh() {
        recyclerView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        if (recyclerView.getAdapter() != listAdapter) {
            recyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    void setLoop(boolean loop) {
        this.loop = loop;
    }

    void setGallery(boolean gallery) {
        this.gallery = gallery;
    }

    void setLayoutConfig(int layoutRows, int layoutColumns) {
        this.layoutRows = Math.max(1, layoutRows);
        this.layoutColumns = Math.max(1, layoutColumns);
        refresh();
    }

    void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    boolean isScrollEnable() {
        return scrollEnable;
    }

    void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    void setGap(int horizontal, int vertical) {
        this.horizontalGap = horizontal;
        this.verticalGap = vertical;
        refresh();
    }

    void setGalleryGap(int gap) {
        this.galleryGap = gap;
        refresh();
    }

    int getItemGap() {
        return horizontalGap;
    }

    void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        refresh();
    }

    Rect getPadding() {
        return new Rect(padding);
    }

    void setAutoPlay(boolean autoPlay, int interval) {
    }

    void setItemViewAdapter(ScrollView.ScrollAdapter adapter) {
        this.itemViewAdapter = adapter;
    }

    void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        refresh();
    }

    int getItemCount() {
        return itemCount;
    }

    void setPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    void setAutoHeight(boolean autoHeight, List<Integer> heights) {
        this.autoHeight = autoHeight;
        this.autoHeights = heights;
        refresh();
    }

    void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    void setHasAttachView(boolean hasAttachView) {
        this.hasAttachView = hasAttachView;
        refresh();
    }

    /** A new view of the item, which tells the item click listener of a tap. */
    View createItemView(final int itemIndex) {
        if (itemViewAdapter == null || itemIndex < 0 || itemIndex >= itemCount) {
            return new View(context);
        }
        if (itemIndex >= realItemCount()) {
            return itemViewAdapter.getView(itemIndex);
        }
        final View view = itemViewAdapter.getView(itemIndex);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, itemIndex);
                }
            }
        });
        return view;
    }

    /** The items now laid out in the list (the attach view is no item). */
    int getElementChildCount() {
        int count = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (!isAttachPosition(recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)))) {
                count++;
            }
        }
        return count;
    }

    View getElementChildView(int index) {
        return recyclerView.getChildAt(index);
    }
}
