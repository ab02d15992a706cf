/*
 * Splits the delegate's items into pages of columns × rows cells. Each page is a fresh
 * RecyclerView grid whose own adapter maps its local positions onto the delegate's global
 * positions. The page count, each page's item count, the cell size and the position offsets all
 * come from the same columns and rows values. These values are read each time a page is built or
 * counted.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;

public class ViewPagerAdapter extends PagerAdapter {
    private int columns = 4; // 每页最大列数
    private int rows = 2;    // 每页最大行数

    private AdapterDelegate delegate;

    static {
        b.a("");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    @Override
    public int getCount() {
        int onePageCount = columns * rows;
        int count = delegate != null ? delegate.getItemCount() : 0;
        // Ceiling division. For example, 19 items at 4 × 2 give 19 / 8 = 2 full pages plus 1 for
        // the remaining 3, so 3 pages. Zero items give zero pages.
        return count / onePageCount + (count % onePageCount > 0 ? 1 : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page's RecyclerView itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Builds a new grid view for each instantiated page. destroyItem removes it from the
     * container, so a page is rebuilt whenever the pager instantiates it again.
     */
    public View createPageView(ViewGroup container, int page) {
        Context context = container.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The page index is passed so PageAdapter can offset its positions into the delegate's
        // full list.
        recyclerView.setAdapter(new PageAdapter(page));
        container.addView(recyclerView);
        return recyclerView;
    }

    public ViewPagerAdapter setColumns(int columns) {
        // Non-positive values are ignored, which keeps the divisions in getCount, getItemCount and
        // the cell sizing away from zero.
        if (columns > 0) {
            this.columns = columns;
        }
        return this;
    }

    public int getColumns() {
        return columns;
    }

    public ViewPagerAdapter setRows(int rows) {
        if (rows > 0) {
            this.rows = rows;
        }
        return this;
    }

    public int getRows() {
        return rows;
    }

    public ViewPagerAdapter setDelegate(AdapterDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    private class PageAdapter extends RecyclerView.Adapter {
        int pageIndex;

        PageAdapter(int index) {
            pageIndex = index;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPageItem((AdapterDelegate.ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPageViewHolder(parent, viewType);
        }

        public AdapterDelegate.ViewHolder createPageViewHolder(ViewGroup parent, int viewType) {
            AdapterDelegate.ViewHolder holder = null;
            if (delegate != null) {
                holder = delegate.createViewHolder(parent, viewType);
                // Cell size is the parent's current size divided evenly. For example, 360 × 200 px
                // at 4 × 2 gives 90 × 100 px cells. If the parent has not been laid out yet, both
                // sizes are 0.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() / columns, parent.getHeight() / rows));
            }
            return holder;
        }

        public void bindPageItem(AdapterDelegate.ViewHolder holder, int position) {
            if (delegate != null) {
                // Converts a local cell index into a global item index. For example, cell 2 on
                // page 1 at 4 × 2 binds item 2 + 1 × 8 = 10. The holder's layout position is used,
                // not the position argument.
                delegate.bindViewHolder(holder, holder.getLayoutPosition() + pageIndex * rows * columns);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View types are global item indexes, unique across all pages, so the delegate's
            // createViewHolder receives the same index the holder is later bound with.
            return pageIndex * (rows * columns) + position;
        }


        @Override
        public int getItemCount() {
            int onePageCount = columns * rows;
            int count = delegate != null ? delegate.getItemCount() : 0;
            int totalPageCount = count / onePageCount;
            // Full pages hold columns × rows items and the last page holds the remainder. For
            // example, 19 items at 8 per page give 8, 8, then 3 on page 2. With an exact multiple
            // such as 16, getCount reports only 2 pages, so the empty third page is never built.
            return totalPageCount > pageIndex ? onePageCount : (count % onePageCount);
        }
    }

}
