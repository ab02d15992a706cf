/*
 * Adapts the page models of a ScrollPageViewModel for a paging RecyclerView, rendering each page
 * into a PicassoGroupView frame through the wrapper registered for the model's type. Without
 * circular scrolling the list gets an empty leading spacer and, unless filled, a trailing spacer,
 * each sized so the first or last page sits centred in the container. With circular scrolling the
 * count is unbounded and positions wrap onto the pages. Page models are pushed into a cache owned
 * by the LazyViewPager that the host resolves from the model's viewId, and view types are read
 * back from that cache.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picassocontroller.render.list.ListItemModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.PicassoGroupView;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.Paladin;

public class PCSSrollPageViewAdapter extends RecyclerView.Adapter<PCSSrollPageViewAdapter.BasicViewHolder> {

    static {
        Paladin.record("3712c7a21486f9bedb68c75b84a5fff9");
    }

    /**
     * Wraps the frame that receives either spacer sizing or a rendered page.
     */
    public static class BasicViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout listItemView;

        private BasicViewHolder(FrameLayout itemView) {
            super(itemView);
            listItemView = itemView;
        }
    }

    private static final String TAG = PCSSrollPageViewAdapter.class.getSimpleName();
    /**
     * Only takes effect when there are at least two pages; with one page the spacer layout is
     * used.
     */
    private boolean circularScrollEnable = false;
    private PicassoViewController pcsHost;
    private PicassoView pcsView;
    private ScrollPageViewModel viewModel;
    /**
     * One entry per page: half the free space left on the scroll axis when that page sits in the
     * container.
     */
    private int[] itemGap;
    /**
     * When true the trailing spacer row is dropped from the count and never bound.
     */
    private boolean isFilled;
    /**
     * Page-count threshold up to which each page gets its own view type.
     */
    private int recylerSize = 10;
    /**
     * Also decides which axis initItemGap measures.
     */
    private int direction = 0;

    public PCSSrollPageViewAdapter(PicassoViewController host, PicassoView view, ScrollPageViewModel model) {
        pcsHost = host;
        this.viewModel = model;
        this.pcsView = view;
        // Gaps come from the model, then pages go into the view cache at index 0; if the host
        // cannot resolve a LazyViewPager, the puts land in a throwaway array.
        initItemGap();
        pushToItemCache(viewModel.pageViews, 0);
    }

    public void setPcsHost(PicassoViewController host) {
        pcsHost = host;
    }

    public void setPcsView(PicassoView pcsView) {
        this.pcsView = pcsView;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // Gaps depend on the axis, so they must be recomputed whenever it changes.
        initItemGap();
    }

    public int[] getItemGap() {
        return itemGap;
    }

    public void setIsFilled(boolean isfill) {
        this.isFilled = isfill;
    }


    @Override
    public void onBindViewHolder(BasicViewHolder holder, final int position) {

        if (circularScrollEnable && viewModel.pageViews.length > 1) {
            if (viewModel.pageViews.length != 0) {
                // With 3 pages, position 7 maps to page 1; there are no spacer rows in this mode.
                int real = position % viewModel.pageViews.length;
                renderItem(holder, viewModel.pageViews[real], real);
            }
        } else {
            // Position 0 is the leading spacer, as wide or tall as the first page's gap.
            if (position == 0) {
                // A recycled holder may still hold a page's views, so a spacer must drop them.
                holder.listItemView.removeAllViews();
                if (itemGap != null && itemGap.length > 0) {
                    if (direction == 0) {
                        holder.listItemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(itemGap[0], ViewGroup.LayoutParams.MATCH_PARENT)));
                    } else {
                        holder.listItemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemGap[0])));
                    }
                }

            } else if (!isFilled && (position == viewModel.pageViews.length + 1)) {
                holder.listItemView.removeAllViews();
                if (itemGap != null && itemGap.length != 0) {
                    if (direction == 0) {
                        holder.listItemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(itemGap[itemGap.length - 1], ViewGroup.LayoutParams.MATCH_PARENT)));
                    } else {
                        holder.listItemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemGap[itemGap.length - 1])));

                    }
                }

            } else {
                // Shifted by one for the leading spacer: positions 1 to 3 show pages 0 to 2.
                int real = position - 1;
                if (real < 0 || real >= viewModel.pageViews.length) {
                    return;
                }
                renderItem(holder, viewModel.pageViews[real], real);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (circularScrollEnable && viewModel.pageViews.length > 1) {
            return Integer.MAX_VALUE;
        } else {
            // For 3 pages this gives 4 rows when filled and 5 when not.
            if (isFilled) {
                return viewModel.pageViews.length + 1;
            }
            return viewModel.pageViews.length + 2;
        }
    }

    public int getRealItemCount() {
        return viewModel.pageViews.length;
    }

    @Override
    public int getItemViewType(int position) {

        if (viewModel.pageViews == null || viewModel.pageViews.length == 0) {
            return 0;
        }

        // The type comes from the position modulo page count in both modes.
        int real = position % viewModel.pageViews.length;
        PicassoModel cacheItem = getCachedItem().get(real);
        int base = 0;
        // With 10 or fewer pages the page index is added, so page 2 with reuseId 5 gets type 7.
        if ((getRealItemCount() <= recylerSize)) {
            base = real;
        }

        // The cached model is preferred; the page array is the fallback.
        if (cacheItem != null && cacheItem instanceof ListItemModel) {
            return base + (((ListItemModel) cacheItem).reuseId);
        } else if (viewModel.pageViews[real] != null && (viewModel.pageViews[real] instanceof ListItemModel)) {
            return base + ((ListItemModel) viewModel.pageViews[real]).reuseId;
        }
        return 0;
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout itemView = new PicassoGroupView(parent.getContext());
        // Starts at zero size; binding sets spacer sizes and rendering fills page content.
        itemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(0, 0)));
        return new BasicViewHolder(itemView);
    }

    private void renderItem(BasicViewHolder holder, PicassoModel model, int position) {

        // Only non-null GroupModel pages render; anything else is logged and the frame left as is.
        if (model == null || model.isNull() || !(model instanceof GroupModel)) {
            Log.e(TAG, "Render NullView in position:" + holder.getAdapterPosition());
            return;
        }
        // A page with width 0 inherits the container's width.
        if (model.getViewParams().width == 0) {
            model.getViewParams().width = viewModel.getViewParams().width;
        }
        model.hostId = viewModel.hostId;
        BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(model.type);//get wrapper
        if (wrapper == null || pcsView == null) {
            return;
        }
        wrapper.refreshView(holder.listItemView, model, pcsView);//refresh main view
    }


    public void setCircularScrollEnable(boolean circularScrollEnable) {
        this.circularScrollEnable = circularScrollEnable;
    }

    @UiThread
    public void updateModel(ScrollPageViewModel newModel, ScrollPageViewModel oldModel) {
        viewModel = newModel;
        initItemGap();
        // Gaps and cache must follow the new model before the full refresh rebinds rows.
        pushToItemCache(newModel.pageViews, 0);
        notifyDataSetChanged();
    }

    private void pushToItemCache(PicassoModel[] items, int startPos) {
        if (items == null || items.length == 0) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            getCachedItem().put(startPos + i, items[i]);
        }
    }

    @NonNull
    private SparseArray<PicassoModel> getCachedItem() {
        // The cache lives on the LazyViewPager, so it outlasts rebuilt adapters; if the view is
        // missing a fresh empty array is returned.
        View v = pcsHost.getViewById(viewModel.viewId);
        if (v != null && v instanceof LazyViewPager) {
            return ((LazyViewPager) v).getCachedItems();
        }
        return new SparseArray<>();
    }

    private void initItemGap() {
        itemGap = new int[viewModel.pageViews.length];
        for (int i = 0; i < itemGap.length; i++) {
            if (direction == 0) {//0 是横向
                // Container width 360 and page width 300 give a gap of 30 on each side.
                itemGap[i] = (viewModel.getViewParams().width - viewModel.pageViews[i].getViewParams().width) / 2;
            } else {
                itemGap[i] = (viewModel.getViewParams().height - viewModel.pageViews[i].getViewParams().height) / 2;
            }
        }
    }
}
