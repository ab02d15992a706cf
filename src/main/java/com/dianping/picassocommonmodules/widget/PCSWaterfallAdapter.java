/*
 * Adapts a WaterfallModel for a staggered-grid RecyclerView and serves as its SectionIndexer.
 * Adapter positions run as an optional offset row at 0 when offset is positive, then itemCount
 * data rows, then a load-more row when loadingView is set. Data models are read from a SparseArray
 * owned by the PicassoWaterfallView resolved from the model's viewId, filled by pushToItemCache on
 * creation and on each update. The first item is treated as a full-span header, other items take
 * one column with rowSpacing added to their height. updateModel diffs the old and new models to
 * send ranged change, insert or remove notifications instead of a full refresh where it can.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.PicassoGroupView;
import com.dianping.picassocommonmodules.views.PicassoWaterfallView;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.Paladin;

import java.util.ArrayList;

public class PCSWaterfallAdapter extends RecyclerView.Adapter<PCSWaterfallAdapter.BasicViewHolder> implements SectionIndexer {

    static {
        Paladin.record("0917c3c3c21b03010b2ab2ea87720d74");
    }

    public static class BasicViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout listItemView;

        private BasicViewHolder(FrameLayout itemView) {
            super(itemView);
            listItemView = itemView;
        }
    }

    private static final String TAG = PCSWaterfallAdapter.class.getSimpleName();

    private WaterfallModel listModel;
    private final PicassoViewController pcsHost;

    /**
     * Reserved view types for the load-more, empty and offset rows; checkIsWaterFallItem treats
     * every other type as a data row.
     */
    private static final int TYPE_LOAD_MORE = 0x0000FFFF;
    private static final int TYPE_NULL_VIEW = 0x0000FFFE;
    private static final int TYPE_OFFSET = 0x0000FFFD;
    /**
     * Non-empty index titles in order; titles ["A", "", "B"] give sections A and B.
     */
    private ArrayList<String> indexSections = new ArrayList<>();
    /**
     * Maps a compact section index to its title index; for the example above 0 maps to 0 and 1
     * maps to 2.
     */
    private SparseIntArray indexMaps = new SparseIntArray();

    public PCSWaterfallAdapter(PicassoViewController picassoViewController, WaterfallModel listModel) {
        pcsHost = picassoViewController;
        this.listModel = listModel;
        pushToItemCache(listModel.items, 0);
        dealSectionIndex();
    }

    @Keep
    @Override
    public String[] getSections() {
        return indexSections.toArray(new String[indexSections.size()]);
    }

    @Keep
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Local position -1 stands for the section's header row, so the result is where that
        // header sits.
        int sect[] = {-1, indexMaps.get(sectionIndex)};
        return getSectionItemPosition(sect);
    }

    @Keep
    @Override
    public int getSectionForPosition(int position) {
        //返回的是对于数据item的sectionId
        int[] mapPos = getItemSection(position);
        // Index 1 of getItemSection's result holds the section.
        return mapPos[1];
    }

    private void dealSectionIndex() {
        indexSections.clear();
        indexMaps.clear();
        if (listModel.indexTitles != null) {
            for (int i = 0; i < listModel.indexTitles.length; i++) {
                String indexTitle = listModel.indexTitles[i];
                if (!TextUtils.isEmpty(indexTitle)) {
                    indexSections.add(indexTitle);
                    indexMaps.append(indexSections.size() - 1, i);
                }
            }
        }


    }

    @UiThread
    public void updateModel(WaterfallModel newModel, WaterfallModel oldModel) {
        listModel = newModel;
        // Sections and cache must reflect the new model before counts are compared.
        dealSectionIndex();
        pushToItemCache(newModel.items, 0);
        int oldCount = getItemCount(oldModel);
        int newCount = getItemCount(newModel);
        // Number of leading data items treated as unchanged.
        int samePos = sameModelCount(oldModel, newModel);
        if (oldCount == newCount) {
            if (samePos <= 0) {
                notifyDataSetChanged();
            } else {
                // Equal counts with 6 unchanged of 10 rows refresh rows 6 to 9 only.
                notifyItemRangeChanged(samePos, oldCount - samePos);
            }
        } else if (newCount > oldCount) {
            // Old 10 and new 14 rows with 6 unchanged refresh 6 to 9, then insert 10 to 13.
            notifyItemRangeChanged(samePos, oldCount - samePos);
            notifyItemRangeInserted(oldCount, newCount - oldCount);
        } else {
            // Old 14 and new 10 rows with 6 unchanged refresh 6 to 9, then remove 10 to 13.
            notifyItemRangeChanged(samePos, newCount - samePos);
            notifyItemRangeRemoved(newCount, oldCount - newCount);
        }
    }

    @Keep
    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout itemView = new PicassoGroupView(parent.getContext());
        itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(new ViewGroup.MarginLayoutParams(0, 0)));
        return new BasicViewHolder(itemView);
    }

    @Keep
    @Override
    public int getItemViewType(int position) {

        // With a positive offset, row 0 is the spacer and every data index is one less than its
        // adapter position.
        if (listModel.offset > 0 && position == 0) {
            return TYPE_OFFSET;
        }

        if (listModel.offset > 0) {
            position--;
        }
        int count = listModel.itemCount;
        // The index just past the data is the load-more row; getItemCount includes it only when
        // loadingView is set.
        if (position == count) {//loadmore view
            return TYPE_LOAD_MORE;
        } else if (position < count) {
            PicassoModel item = getItemModel(position);
            // Data rows use the item's own reuseId; a row that is neither this nor null gets type
            // 0.
            if (item != null && item instanceof WaterfallItemModel) {
                return ((WaterfallItemModel) item).reuseId;
            } else if (item == null || item.isNull()) {
                return TYPE_NULL_VIEW;
            }
        }
        return 0;
    }

    private PicassoWaterfallView.OnLoadMoreListener getOnLoadMoreListener() {
        View v = pcsHost.getViewById(listModel.viewId);
        if (v instanceof PicassoWaterfallView) {
            return ((PicassoWaterfallView) v).getOnLoadMoreListener();
        }
        return null;
    }

    /**
     * Removing the listener after it fires keeps rebinding the load-more row from firing it again
     * until the waterfall view sets a new one.
     */
    private void clearOnLoadMoreListener() {
        View v = pcsHost.getViewById(listModel.viewId);
        if (v instanceof PicassoWaterfallView) {
            ((PicassoWaterfallView) v).setOnLoadMoreListener(null);
        }
    }

    public boolean isHeadView(PicassoModel item) {
        if (listModel.items == null) {
            return false;
        }
        // Compared by identity, so only the exact model object at items[0] counts as the header.
        return listModel.items[0] == item;
    }

    @Keep
    @Override
    public void onBindViewHolder(BasicViewHolder holder, final int position) {


        // The type is computed on the unshifted adapter position, while pos is the data index.
        int type = getItemViewType(position);

        int pos = position;
        if (listModel.offset > 0) {
            pos--;
        }
        if (type == TYPE_OFFSET) {
            View itemView = holder.listItemView;
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                lp.setFullSpan(true);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The offset is in dp and becomes the spacer's pixel height across all columns.
                lp.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, listModel.offset);
                itemView.setLayoutParams(lp);
            }
        } else {
            PicassoModel item = null;
            if (type == TYPE_LOAD_MORE) {
                item = listModel.loadingView;
                // Binding the load-more row is what triggers loading the next page.
                PicassoWaterfallView.OnLoadMoreListener onLoadMoreListener = getOnLoadMoreListener();
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                    clearOnLoadMoreListener();
                }
                if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(true);
                }
            } else if (type == TYPE_NULL_VIEW) {
                // Item stays null here, so renderItem below only logs.
                holder.listItemView.removeAllViews();
                if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(true);
                }
            } else if (pos < listModel.itemCount) {
                item = getItemModel(pos);
                if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    // Span must be set both ways because recycled holders keep the span of their
                    // last row.
                    if (isHeadView(item)) {
                        ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(true);
                    } else {
                        ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(false);
                    }
                }

            }
            // For the load-more row this renders loadingView; its size is not adjusted below.
            renderItem(holder, item, pos);

            View itemView = holder.listItemView;
            if (type != TYPE_LOAD_MORE && type != TYPE_NULL_VIEW && (item != null && !item.isNull() && (item instanceof GroupModel)) && item.height > 0 && itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if(isHeadView(item)){
                    lp.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, item.height);
                }else{
                    // Non-head rows include row spacing: height 100 and spacing 10 give 110 dp in
                    // pixels.
                    lp.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, item.height + listModel.rowSpacing);
                }
                itemView.setLayoutParams(lp);
            }

            if (type != TYPE_LOAD_MORE && type != TYPE_NULL_VIEW && (item != null && !item.isNull() && (item instanceof GroupModel)) && isHeadView(item) && item.height == 0 && itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // A head with height 0 gets a 1-pixel row instead of keeping a recycled row's
                // size.
                lp.height = 1;
                itemView.setLayoutParams(lp);
            }
        }

    }


    private void renderItem(BasicViewHolder holder, PicassoModel item, int position) {

        if (item == null || item.isNull() || !(item instanceof GroupModel)) {
            Log.e(TAG, "Render NullView in position:" + holder.getAdapterPosition());
            return;
        }
        // Width 0 inherits the list's width, as in the page adapter.
        if (item.getViewParams().width == 0) {
            item.getViewParams().width = listModel.getViewParams().width;
        }
        item.hostId = listModel.hostId;
        BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(item.type);
        if (wrapper == null) {
            return;
        }
        // Unlike the page adapter, the rendering view comes from the host controller on every
        // call.
        wrapper.refreshView(holder.listItemView, item, pcsHost.getPicassoView());
    }

    @Keep
    @Override
    public int getItemCount() {
        // Counts the offset row when offset is positive.
        int gap = (listModel.offset > 0) ? 1 : 0;
        if (listModel.loadingView != null) {
            return gap + listModel.itemCount + 1;
        }
        return gap + listModel.itemCount;
    }

    /**
     * Same count rule applied to any model, so updateModel can compare the old and new one.
     */
    private int getItemCount(WaterfallModel model) {

        int gap = (model.offset > 0) ? 1 : 0;
        if (model.loadingView != null) {
            return gap + model.itemCount + 1;
        }
        return gap + model.itemCount;
    }

    public int[] getItemSection(int position) {
        if (listModel.sectionItemCounts == null || listModel.sectionItemCounts.length == 0) {
            return new int[]{position, 0};
        }
        int end = 0;
        // Each section takes its item count plus one header row; counts [3, 2] put section 0 at 0
        // to 3 and section 1 at 4 to 6.
        int index = 0;
        end = listModel.sectionItemCounts[index] + 1;
        while (position >= end) {
            end += listModel.sectionItemCounts[++index] + 1;
        }

        // Position 5 ends the loop with end 7 and index 1, giving local 5 + 2 - 7 = 0; position 4
        // gives -1, the header.
        int localposition = position + listModel.sectionItemCounts[index] - end;
        //return index is sectionpos;
        return new int[]{localposition, index};
    }


    private int getSectionItemPosition(int[] sectPos) {
        if (listModel.sectionItemCounts == null || listModel.sectionItemCounts.length == 0) {
            // Without sections, the +1 shifts past position 0.
            return sectPos[0] + 1;
        }

        // Inverse of getItemSection: section 1, local -1 with counts [3, 2] gives 0 + 4 = 4.
        int pos = sectPos[0] + 1;
        for (int i = 0; i < sectPos[1]; i++) {
            pos += listModel.sectionItemCounts[i] + 1;
        }

        return pos;
    }

    public boolean checkIsWaterFallItem(int position) {
        int itemType = getItemViewType(position);
        return (itemType != TYPE_LOAD_MORE && itemType != TYPE_NULL_VIEW && itemType != TYPE_OFFSET);
    }


    private PicassoModel getItemModel(int position) {
        // Takes a data index, not an adapter position.
        return getCachedItem().get(position);
    }


    private void pushToItemCache(PicassoModel[] items, int startPos) {
        if (items == null || items.length == 0) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            getCachedItem().put(i + startPos, items[i]);
        }
    }

    @NonNull
    private SparseArray<PicassoModel> getCachedItem() {
        View v = pcsHost.getViewById(listModel.viewId);
        // When the waterfall view cannot be resolved, a fresh empty array is returned and reads
        // find nothing.
        if (v != null && v instanceof PicassoWaterfallView) {
            return ((PicassoWaterfallView) v).getCachedItems();
        }
        return new SparseArray<>();
    }

    public void notifyUpdateView() {
        // The range starts after the offset row, if any, and spans itemCount rows. It does not add
        // the offset row or the load-more row.
        notifyItemRangeChanged(listModel.offset > 0 ? 1 : 0, listModel.itemCount);
    }

    private int sameModelCount(WaterfallModel oldModel, WaterfallModel newModel) {
        if (oldModel == null || newModel == null || oldModel.items == null || newModel.items == null) {
            return 0;
        }

        // A loading row appearing or disappearing shifts the tail, so no prefix is reused.
        if (oldModel.loadingView != null && newModel.loadingView == null) {
            return 0;
        }

        if (oldModel.loadingView == null && newModel.loadingView != null) {
            return 0;
        }

        int count = Math.min(oldModel.items.length, newModel.items.length);

        for (int i = 0; i < count; i++) {
            // Index 0 is the header cover: if either side has a size, it is unchanged only with
            // equal, non-negative keys.
            if (i == 0) {//head coverView
                if ((oldModel.items[0].width != 0 || oldModel.items[0].height != 0 || newModel.items[0].width != 0 || newModel.items[0].height != 0) && (oldModel.items[i].key < 0 || oldModel.items[i].key != newModel.items[i].key)) {
                    return 0;
                }
            } else if (!oldModel.items[i].viewId.equals(newModel.items[i].viewId)) {
                // Other items match by viewId; a first mismatch at index 4 returns 4.
                return i;
            }
        }

        // Every shared index matched, so the shorter item array's length is returned.
        return count;
    }
}
