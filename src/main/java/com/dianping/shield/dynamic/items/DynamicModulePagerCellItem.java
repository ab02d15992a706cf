/*
 * Turns a pager cell's JSON config into layout settings and a set of page view items, plus
 * optional background, mask and attach views. updateCellItemData derives the grid size, gaps,
 * scroll mode and the width of each page view. diffViewItemsForCellInfo rebuilds the page list,
 * reusing earlier items by identifier, and returns only the items that are new and must be
 * computed. It also ties the height of the background, mask and attach views to the first page
 * view's computed height through a listener. Page widths and attach contexts use whatever
 * picassoViewWidth updateCellItemData last set.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds page items in viewItemList and keeps viewItemMap across diffs so unchanged views keep
 * their computed state.
 */
public class DynamicModulePagerCellItem extends DynamicModuleContainerBaseCellItem implements Cloneable {

    public int colCount;

    public int rowCount;

    public int xGap;

    public int yGap;

    public int galleryGap;

    public int picassoViewWidth;

    // 自动滚动间隔
    public int autoLoopInterval;

    public boolean isVertical;

    public boolean isGallery;

    public boolean isLoop;

    public boolean scrollEnabled;

    public int currentIndex;

    public DynamicModuleViewItem viewItemForBackgroundView;

    public DynamicModuleViewItem viewItemForMaskView;

    public DynamicModuleViewItem viewItemForNormalAttachView;

    public DynamicModuleViewItem viewItemForTriggeredAttachView;

    private Set exposedSet;

    private int section, row;

    /**
     * Identifier-to-item cache that is never cleared, so an identifier dropped from the config
     * keeps its last item here.
     */
    HashMap<String, DynamicModuleViewItem> viewItemMap;

    public DynamicModulePagerCellItem(HoloAgent dynamicAgent) {
        super(dynamicAgent);

        this.mCellItemData = new DynamicModuleCellItemData();

        viewItemMap = new HashMap<>();

    }

    @Override
    public void updateCellItemData() {
        colCount = mCellInfo.optInt("colCount");
        rowCount = mCellInfo.optInt("rowCount");

        // A missing, zero or negative count becomes 1, so the width division below and the
        // row-height sum always have at least one cell.
        if (colCount <= 0) {
            colCount = 1;
        }

        if (rowCount <= 0) {
            rowCount = 1;
        }

        xGap = mCellInfo.optInt("xGap");
        yGap = mCellInfo.optInt("yGap");
        galleryGap = mCellInfo.optInt("galleryGap");
        // Seconds in the config become milliseconds, e.g. 2.5 gives 2500; a missing key yields NaN
        // from optDouble, which casts to 0.
        autoLoopInterval = (int) (mCellInfo.optDouble("autoLoopInterval") * 1000);
        scrollEnabled = mCellInfo.optBoolean("scrollEnabled", true);
        currentIndex = mCellInfo.optInt("pageIndex", 0);

        int scrollStyle = mCellInfo.optInt("scrollStyle");
        // LoopPage and GalleryLoopPage loop, and GalleryPage and GalleryLoopPage use gallery
        // layout, so GalleryLoopPage sets both flags.
        if (scrollStyle == DMConstant.ScrollStyle.LoopPage.ordinal() || scrollStyle == DMConstant.ScrollStyle.GalleryLoopPage.ordinal()) {
            isLoop = true;
        } else {
            isLoop = false;
        }

        // Matched against the nested enum's ordinal: 1 means vertical, and any other value,
        // including a missing key, is horizontal.
        if (mCellInfo.optInt("scrollDirection") == ScrollDirection.Vertical.ordinal()) {
            isVertical = true;
        } else {
            isVertical = false;
        }

        if (scrollStyle == DMConstant.ScrollStyle.GalleryPage.ordinal() || scrollStyle == DMConstant.ScrollStyle.GalleryLoopPage.ordinal()) {
            isGallery = true;
        } else {
            isGallery = false;
        }

        // Width per column in dp: recycler width minus cell margin and the gaps between columns,
        // split evenly with integer division, e.g. 375 dp with margin 30, 3 columns and xGap 10
        // gives (375 - 50) / 3 = 108.
        int margin = getCellMargin() + (colCount - 1) * xGap;
        picassoViewWidth = (DMUtils.px2dipCut(mHoloAgent.getContext(), DMViewUtils.getRecyclerWidth(mHoloAgent)) - margin) / colCount;

    }

    @Override
    public DynamicModuleCellItemData getCellItemData() {
        return this.mCellItemData;
    }

    @Override
    public List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<IDynamicModuleViewItem> result = new ArrayList<>();

        setCellInfo(cellInfo);

        JSONArray viewInfoArray = mCellInfo.optJSONArray("viewInfos");

        // With no view infos, this returns before touching viewItemList or the attached views,
        // which keep their previous items.
        if (viewInfoArray == null || viewInfoArray.length() == 0) {
            return result;
        }

        // Rebuilt on each diff in config order, while viewItemMap keeps items from earlier calls.
        viewItemList = new ArrayList<>();

        for (int i = 0; i < viewInfoArray.length(); i++) {
            JSONObject viewInfoItem = viewInfoArray.optJSONObject(i);

            if (viewInfoItem != null) {
                DynamicModuleViewItem item = null;
                String identifier = viewInfoItem.optString("identifier");
                // Items without an identifier can't be looked up, so the recreate check below gets
                // null for them.
                if (!TextUtils.isEmpty(identifier)) {
                    item = viewItemMap.get(identifier);
                }

                // Only items that are newly created go into the result; reused items stay in the
                // list without being recomputed.
                if (DMViewUtils.checkNeedRecreateViewItem(item, viewInfoItem)) {
                    item = createViewItemForViewInfo(viewInfoItem);
                    result.add(item);
                }

                viewItemList.add(item);

                if (!TextUtils.isEmpty(identifier)) {
                    viewItemMap.put(identifier, item);
                }
            }
        }

        // Each attached view is diffed against its previous item; a non-null result replaces it
        // and is reported as needing compute.
        JSONObject viewInfoForBg = mCellInfo.optJSONObject("backgroundViewInfo");
        DynamicModuleViewItem diffedViewItemForBg = DMViewUtils.computeDiffAttachedView(mHoloAgent, viewInfoForBg, viewItemForBackgroundView);
        if (diffedViewItemForBg != null) {
            viewItemForBackgroundView = diffedViewItemForBg;
            result.add(viewItemForBackgroundView);
        }

        JSONObject viewInfoForMask = mCellInfo.optJSONObject("maskViewInfo");
        DynamicModuleViewItem diffedViewItemForMask = DMViewUtils.computeDiffAttachedView(mHoloAgent, viewInfoForMask, viewItemForMaskView);
        if (diffedViewItemForMask != null) {
            viewItemForMaskView = diffedViewItemForMask;
            result.add(viewItemForMaskView);
        }

        JSONObject viewInfoForAttach = mCellInfo.optJSONObject("attachViewInfo");
        DynamicModuleViewItem diffedViewItemForAttach = DMViewUtils.computeDiffAttachedView(mHoloAgent, viewInfoForAttach, viewItemForNormalAttachView);
        if (diffedViewItemForAttach != null) {
            viewItemForNormalAttachView = diffedViewItemForAttach;
            // Normal and triggered attach views are built from the same attachViewInfo and differ
            // only by the injected triggered flag.
            setAttachViewTriggered(viewItemForNormalAttachView, viewInfoForAttach, false);
            result.add(viewItemForNormalAttachView);
        }

        DynamicModuleViewItem diffedViewItemForTriggeredAttach = DMViewUtils.computeDiffAttachedView(mHoloAgent, viewInfoForAttach, viewItemForTriggeredAttachView);
        if (diffedViewItemForTriggeredAttach != null) {
            viewItemForTriggeredAttachView = diffedViewItemForTriggeredAttach;
            setAttachViewTriggered(viewItemForTriggeredAttachView, viewInfoForAttach, true);
            result.add(diffedViewItemForTriggeredAttach);
        }

        // The first page view stands in for every page, because the row height is taken from its
        // input height alone.
        final DynamicModuleViewItem recommendViewForSecondCompute = viewItemList.get(0);

        recommendViewForSecondCompute.setComputeViewInputListener(new ComputeViewInputListener() {
            @Override
            public void onComputeViewInputSuccess() {
                int inputHeight = recommendViewForSecondCompute.getViewItemData().viewData.getInputHeight();
                // Content height is rows of page height plus the gaps between them, e.g. height
                // 100, 2 rows and yGap 8 give 208.
                int contentHeight = inputHeight * rowCount + yGap * Math.max(rowCount - 1, 0);
                // Background and mask cover the whole cell including top and bottom margins, while
                // the attach views below get only the content height.
                int cellMarginHeight = getTopCellMargin() + contentHeight + getBottomCellMargin();

                if (viewItemForBackgroundView != null) {
                    viewItemForBackgroundView.adjustInputHeightByFixedMargin(mHoloAgent, cellMarginHeight);
                }

                if (viewItemForMaskView != null) {
                    viewItemForMaskView.adjustInputHeightByFixedMargin(mHoloAgent, cellMarginHeight);
                }

                if (viewItemForTriggeredAttachView!= null) {
                    viewItemForTriggeredAttachView.adjustInputHeightByFixedMargin(mHoloAgent, contentHeight);
                }

                if (viewItemForNormalAttachView != null) {
                    viewItemForNormalAttachView.adjustInputHeightByFixedMargin(mHoloAgent, contentHeight);
                }
            }
        });

        // When the first item already has computed input, the listener runs right away so the
        // attached views are sized in this call too.
        if (recommendViewForSecondCompute.getViewItemData().hasInput()) {
            recommendViewForSecondCompute.getViewItemData().computeViewInputListener.onComputeViewInputSuccess();
        }

        return result;
    }

    /**
     * Sets an attach view's JS context to the shared viewInfo context plus triggered and
     * subViewWidth (page width in dp).
     */
    public void setAttachViewTriggered(DynamicModuleViewItem viewItem, JSONObject viewInfo, boolean isTriggered) {

        JSONObject context = viewInfo.optJSONObject("context");
        try {
            if (context == null) {
                context = new JSONObject();
            } else {
                // Copies the context through its string form so writing triggered here doesn't
                // change viewInfo or the other attach view's context.
                context = new JSONObject(context.toString());
            }
            context.put("triggered", isTriggered);
            context.put("subViewWidth", picassoViewWidth);
        } catch (JSONException ignored) {
        }

        viewItem.getViewItemData().jsContextInject = context;
    }

    /**
     * Each new page item is given the current per-column width before it is computed.
     */
    private DynamicModuleViewItem createViewItemForViewInfo(JSONObject viewInfo) {
        DynamicModuleViewItem item = new DynamicModuleViewItem();
        item.getViewItemData().updateViewInfo(viewInfo);
        item.getViewItemData().width = picassoViewWidth;
        return item;
    }

    /**
     * Stores the position, starts a fresh exposed set, then exposes background and mask before the
     * cell itself.
     */
    @Override
    public void onExpose(int section, int row) {
        this.section = section;
        this.row = row;

        exposedSet = new HashSet();

        DMViewUtils.exposeBgMaskView(viewItemForBackgroundView, section, row, mHoloAgent.getContext());
        DMViewUtils.exposeBgMaskView(viewItemForMaskView, section, row, mHoloAgent.getContext());

        exposeCell(section, row);
    }

    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {

        // Search order is pages, background, mask, normal attach, triggered attach; the first
        // match wins, so an identifier shared by both attach views returns the normal one.
        for (DynamicModuleViewItem item : viewItemList) {
            if (identifier.equals(item.getViewItemData().viewInfo.optString("identifier"))) {
                return item;
            }
        }

        if (viewItemForBackgroundView != null && identifier.equals(viewItemForBackgroundView.getViewItemData().viewInfo.optString("identifier"))) {
            return viewItemForBackgroundView;
        }

        if (viewItemForMaskView != null && identifier.equals(viewItemForMaskView.getViewItemData().viewInfo.optString("identifier"))) {
            return viewItemForMaskView;
        }

        if (viewItemForNormalAttachView != null && identifier.equals(viewItemForNormalAttachView.getViewItemData().viewInfo.optString("identifier"))) {
            return viewItemForNormalAttachView;
        }

        if (viewItemForTriggeredAttachView != null && identifier.equals(viewItemForTriggeredAttachView.getViewItemData().viewInfo.optString("identifier"))) {
            return viewItemForTriggeredAttachView;
        }

        return null;
    }

    @Override
    public Object clone() {
        DynamicModulePagerCellItem dynamicModulePagerCellItem = null;
        try {
            dynamicModulePagerCellItem = (DynamicModulePagerCellItem) super.clone();

            if (this.viewItemList != null) {
                dynamicModulePagerCellItem.viewItemList = (ArrayList<DynamicModuleViewItem>) this.viewItemList.clone();
            }

            if (this.viewItemMap != null) {
                dynamicModulePagerCellItem.viewItemMap = (HashMap<String, DynamicModuleViewItem>) this.viewItemMap.clone();
            }

            if (dynamicModulePagerCellItem.viewItemForBackgroundView != null) {
                dynamicModulePagerCellItem.viewItemForBackgroundView = (DynamicModuleViewItem) this.viewItemForBackgroundView.clone();
            }

            if (dynamicModulePagerCellItem.viewItemForMaskView != null) {
                dynamicModulePagerCellItem.viewItemForMaskView = (DynamicModuleViewItem) this.viewItemForMaskView.clone();
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        return dynamicModulePagerCellItem;
    }

    /**
     * Ordinals are compared with the scrollDirection config value: Horizontal is 0, Vertical is 1.
     */
    public static enum ScrollDirection {
        Horizontal,
        Vertical,
    }
}
