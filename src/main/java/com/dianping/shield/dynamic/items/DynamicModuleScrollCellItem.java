/*
 * Builds a cell whose sub-views are laid out in colCount columns across the recycler width, each
 * new sub-view getting the same computed width. updateCellItemData derives that width from the
 * cell info. diffViewItemsForCellInfo then rebuilds the sub-view list, reusing items by
 * identifier, and diffs the optional background, mask and attach views. Once the first sub-view's
 * height is known, a listener pushes it to those extra views. onExpose records the section and row
 * that later per-item exposure reports carry.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DynamicModule 容器内滚动 cell item
 */
public class DynamicModuleScrollCellItem extends DynamicModuleContainerBaseCellItem implements Cloneable {
    /**
     * Set by onExpose and put into every item exposure model built by exposeItem.
     */
    private int section;
    private int row;
    /**
     * Indexes already reported since the last onExpose; while null, before any onExpose,
     * exposeItem does nothing.
     */
    private List<Integer> exposedItems;

    public DynamicModuleViewItem viewItemForBackgroundView;
    public DynamicModuleViewItem viewItemForMaskView;
    public DynamicModuleViewItem viewItemForNormalAttachView;
    public DynamicModuleViewItem viewItemForTriggeredAttachView;

    /**
     * Sub-view items from earlier diffs keyed by identifier, so a later cell info with the same
     * identifier can reuse the item; entries are only added or replaced here, never removed.
     */
    HashMap<String, DynamicModuleViewItem> viewItemMap;

    public int colCount;
    public int xGap;
    /**
     * Per-column width, used for newly created sub-views and injected into attach view contexts as
     * subViewWidth.
     */
    public int picassoViewWidth;

    public DynamicModuleScrollCellItem(HoloAgent holoAgent) {
        super(holoAgent);
        mCellItemData = new DynamicModuleCellItemData();
        viewItemMap = new HashMap<>();
    }

    @Override
    public void updateCellItemData() {
        // A missing or non-positive colCount falls back to 1, which also keeps the division below
        // from dividing by zero.
        colCount = mCellInfo.optInt("colCount");
        if (colCount <= 0) {
            colCount = 1;
        }
        xGap = mCellInfo.optInt("xGap");
        // 最简单分割：page宽度/colCount
        int totalAvailableWidth = getCellMargin() + ((colCount - 1) * xGap);
        // The recycler width is converted from pixels with px2dipCut before the margins and gaps
        // are subtracted from it.
        int totalAvailableScreenWidth = DMUtils.px2dipCut(mHoloAgent.getContext(), DMViewUtils.getRecyclerWidth(mHoloAgent));
        int maxContentWidthPerPage = (totalAvailableScreenWidth - totalAvailableWidth) / colCount;

        picassoViewWidth = maxContentWidthPerPage;
    }


    @Override
    public DynamicModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    @Override
    public List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<IDynamicModuleViewItem> viewItemsCreated = new ArrayList<>();
        // setCellInfo runs first so that every mCellInfo read below sees the new cell info.
        setCellInfo(cellInfo);

        JSONArray viewInfos = mCellInfo.optJSONArray("viewInfos");
        // With no viewInfos the method returns before touching viewItemList or the background,
        // mask and attach views, so they keep their previous state.
        if (viewInfos == null || viewInfos.length() == 0) {
            return viewItemsCreated;
        }

        // The list is rebuilt in viewInfos order on each call, while viewItemMap keeps items
        // across calls.
        viewItemList = new ArrayList<>();

        for (int i = 0; i < viewInfos.length(); i++) {
            JSONObject viewInfoJsonObject = viewInfos.optJSONObject(i);

            if (viewInfoJsonObject == null) {
                continue;
            }

            String identifierStr = viewInfoJsonObject.optString("identifier");

            DynamicModuleViewItem originViewItem = null;

            // Only a non-empty identifier allows reuse; an entry without one starts from a null
            // item.
            if (!TextUtils.isEmpty(identifierStr)) {
                originViewItem = viewItemMap.get(identifierStr);
            }

            // When a new item is needed it is built with the current picassoViewWidth and reported
            // to the caller as created; a reused item is kept in the list but not reported.
            if (DMViewUtils.checkNeedRecreateViewItem(originViewItem, viewInfoJsonObject)) {
                originViewItem = createViewItemForViewInfo(viewInfoJsonObject);
                viewItemsCreated.add(originViewItem);
            }

            viewItemList.add(originViewItem);

            // Storing after creation replaces any older item held under the same identifier.
            if (!TextUtils.isEmpty(identifierStr)) {
                viewItemMap.put(identifierStr, originViewItem);
            }
        }

        // 处理背景
        JSONObject backgroundViewInfoJsonObject = mCellInfo.optJSONObject("backgroundViewInfo");
        // A non-null result replaces the field and is reported as created; on null the current
        // background item is kept.
        DynamicModuleViewItem backgroundViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, backgroundViewInfoJsonObject, viewItemForBackgroundView);

        if (backgroundViewItem != null) {
            viewItemForBackgroundView = backgroundViewItem;
            viewItemsCreated.add(viewItemForBackgroundView);
        }

        // 处理蒙层
        JSONObject maskViewInfoJsonObject = mCellInfo.optJSONObject("maskViewInfo");

        DynamicModuleViewItem maskViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, maskViewInfoJsonObject, viewItemForMaskView);

        if (maskViewItem != null) {
            viewItemForMaskView = maskViewItem;
            viewItemsCreated.add(viewItemForMaskView);
        }

        // 处理普通吸底
        JSONObject attachViewInfoJsonObject = mCellInfo.optJSONObject("attachViewInfo");

        DynamicModuleViewItem normalAttachViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, attachViewInfoJsonObject, viewItemForNormalAttachView);

        if (normalAttachViewItem != null) {
            viewItemForNormalAttachView = normalAttachViewItem;
            // The normal attach view's injected context carries triggered false.
            setAttachViewTriggered(viewItemForNormalAttachView, attachViewInfoJsonObject, false);
            viewItemsCreated.add(viewItemForNormalAttachView);
        }
        // 处理触发吸底
        if (mHoloAgent instanceof DynamicAgent) {
            // The triggered attach view is diffed from the same attachViewInfo, but only when the
            // host is a DynamicAgent, and its context carries triggered true.
            DynamicModuleViewItem triggeredAttachViewItem = DMViewUtils.computeDiffAttachedView(mHoloAgent, attachViewInfoJsonObject, viewItemForTriggeredAttachView);

            if (triggeredAttachViewItem != null) {
                viewItemForTriggeredAttachView = triggeredAttachViewItem;
                setAttachViewTriggered(viewItemForTriggeredAttachView, attachViewInfoJsonObject, true);
                viewItemsCreated.add(viewItemForTriggeredAttachView);
            }
        }

        // The first sub-view drives heights: once its input height is computed, the listener
        // resizes the background, mask and attach views to match.
        final DynamicModuleViewItem viewItemForSecondCompute = viewItemList.get(0);
        viewItemForSecondCompute.setComputeViewInputListener(new ComputeViewInputListener() {
            @Override
            public void onComputeViewInputSuccess() {
                final int subViewContentHeight = viewItemForSecondCompute.getViewItemData().viewData.getInputHeight();
                // Background and mask span the whole cell, so they get content height plus top and
                // bottom margins; e.g. content 100 with margins 8 and 12 gives 120.
                final int subViewTotalHeight = subViewContentHeight + getTopCellMargin() + getBottomCellMargin();

                if (viewItemForBackgroundView != null) {
                    viewItemForBackgroundView.adjustInputHeightByFixedMargin(mHoloAgent, subViewTotalHeight);
                }
                if (viewItemForMaskView != null) {
                    viewItemForMaskView.adjustInputHeightByFixedMargin(mHoloAgent, subViewTotalHeight);
                }

                // 吸底视图只使用内容高度，不加上下边距
                int totalHeight = subViewContentHeight;
                if (viewItemForTriggeredAttachView != null) {
                    viewItemForTriggeredAttachView.adjustInputHeightByFixedMargin(mHoloAgent, totalHeight);
                }
                if (viewItemForNormalAttachView != null) {
                    viewItemForNormalAttachView.adjustInputHeightByFixedMargin(mHoloAgent, totalHeight);
                }
            }
        });

        // If the first sub-view already has input, the listener runs right away instead of waiting
        // for a later compute.
        if (viewItemForSecondCompute.getViewItemData().hasInput()) {
            viewItemForSecondCompute.getViewItemData().computeViewInputListener.onComputeViewInputSuccess();
        }
        return viewItemsCreated;
    }

    /**
     * Copies the attach view's context object, or starts an empty one, so adding triggered and
     * subViewWidth leaves the view info's own context unchanged; a JSONException keeps whatever
     * was put before it.
     */
    public void setAttachViewTriggered(DynamicModuleViewItem attachViewItem, JSONObject attachViewInfoJSONObj, boolean isTriggered) {
        JSONObject jsContextInjectJsonObject = attachViewInfoJSONObj.optJSONObject("context");
        try {
            jsContextInjectJsonObject = (jsContextInjectJsonObject == null) ? new JSONObject() : new JSONObject(jsContextInjectJsonObject.toString());
            jsContextInjectJsonObject.put("triggered", isTriggered);

            jsContextInjectJsonObject.put("subViewWidth", picassoViewWidth);
        } catch (JSONException e) {
        }

        attachViewItem.getViewItemData().jsContextInject = jsContextInjectJsonObject;
    }

    private DynamicModuleViewItem createViewItemForViewInfo(JSONObject viewInfo) {
        DynamicModuleViewItem viewItem = new DynamicModuleViewItem();
        viewItem.getViewItemData().updateViewInfo(viewInfo);
        // The width comes from the last updateCellItemData call and stays 0 if that method has not
        // run.
        viewItem.getViewItemData().width = picassoViewWidth;
        return viewItem;
    }


    @Override
    public void onExpose(int section, int row) {
        this.section = section;
        this.row = row;
        // Each exposure starts a fresh set, so every item can be reported again for the new
        // section and row.
        exposedItems = new ArrayList<>();
        DMViewUtils.exposeBgMaskView(viewItemForBackgroundView, section, row, mHoloAgent.getContext());
        DMViewUtils.exposeBgMaskView(viewItemForMaskView, section, row, mHoloAgent.getContext());
        exposeCell(section, row);
    }

    public void exposeItem(int index) {
        if (exposedItems == null || exposedItems.contains(index)) {
            return;
        }
        exposedItems.add(index);

        // Indexes within the sub-view list map to sub-views and the index just past its end maps
        // to the normal attach view; with 4 sub-views, 0 to 3 are sub-views and 4 is the attach
        // view. Larger indexes find no item but are still recorded as exposed.
        DynamicModuleViewItem viewItem = null;
        if (index < viewItemList.size()) {
            viewItem = viewItemList.get(index);
        } else if (index == viewItemList.size()) {
            viewItem = viewItemForNormalAttachView;
        }

        if (viewItem != null) {
            DynamicModuleViewItemData itemData = viewItem.getViewItemData();

            JSONObject viewInfo = itemData.viewInfo;
            JSONObject itemModel = new JSONObject();
            try {
                itemModel.put("index", index);
                itemModel.put("row", row);
                itemModel.put("section", section);
                // A missing data key falls back to an empty object, and so does a missing injected
                // context on the next line.
                itemModel.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                itemModel.put("context", itemData.jsContextInject != null ? itemData.jsContextInject : new JSONObject());
            } catch (JSONException jsonException) {
            }

            viewItem.getViewItemData().exposeItemListener.onItemExpose(viewItem, itemData, itemModel);
        }
    }


    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // Sub-views are searched first, then background, mask, normal attach and triggered attach;
        // the first match wins and null means none matched.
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
        try {
            // The list and map are copied below, so adding or removing entries in the clone leaves
            // the original's containers alone, though the items inside are the same objects.
            // Background and mask are cloned on their own, while the attach views stay shared.
            DynamicModuleScrollCellItem target = (DynamicModuleScrollCellItem) super.clone();

            if (viewItemList != null) {
                target.viewItemList = (ArrayList) viewItemList.clone();
            }
            if (viewItemMap != null) {
                target.viewItemMap = (HashMap) viewItemMap.clone();
            }
            if (target.viewItemForBackgroundView != null) {
                target.viewItemForBackgroundView = (DynamicModuleViewItem) viewItemForBackgroundView.clone();
            }
            if (target.viewItemForMaskView != null) {
                target.viewItemForMaskView = (DynamicModuleViewItem) viewItemForMaskView.clone();
            }
            return target;
        } catch (CloneNotSupportedException e) {
            // On CloneNotSupportedException the trace is printed and callers receive null.
            e.printStackTrace();
            return null;
        }
    }
}
