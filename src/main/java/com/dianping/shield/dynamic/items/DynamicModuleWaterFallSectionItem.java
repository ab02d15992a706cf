/*
 * Builds the cell items of a multi-column waterfall section from the section's JSON and reads the
 * section's layout settings from that same JSON. updateSectionWaterFallItemAndGetDiffViewItems
 * walks the "viewInfos" array in order. For each entry it reuses a clone of a matching existing
 * cell or creates a new one, collects that cell's view items for diffing, and assigns its view
 * type. It then appends the cell to the inherited cellItemList and records it in the caller's map.
 * The width, gap, column and margin getters all read the inherited sectionInfo, and a missing key
 * yields 0.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.dynamic.protocols.IDynamicModuleCellItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicModuleWaterFallSectionItem extends DynamicModuleSectionItem {
    public DynamicModuleWaterFallSectionItem(HoloAgent holoAgent) {
        super(holoAgent);
    }

    /**
     * Returns the view items of every processed cell, concatenated in viewInfos order. As a side
     * effect it fills cellItemList and needUpdateKeys.
     */
    @Override
    public List<IDynamicModuleViewItem> updateSectionWaterFallItemAndGetDiffViewItems(Map<String, IDynamicModuleCellItem> needUpdateKeys) {
        List<IDynamicModuleViewItem> diffViewItems = new ArrayList<>();
        JSONArray viewInfos = sectionInfo.optJSONArray("viewInfos");
        // A missing or empty array returns an empty list and leaves cellItemList and
        // needUpdateKeys untouched.
        if (viewInfos == null || viewInfos.length() == 0) {
            return diffViewItems;
        }
        for (int i = 0; i < viewInfos.length(); i++) {
            JSONObject cellInfo = viewInfos.optJSONObject(i);
            // Non-object entries are skipped silently, so positions in cellItemList can differ
            // from indices in viewInfos.
            if (cellInfo == null) {
                continue;
            }
            String identifier = cellInfo.optString("identifier");
            DMConstant.DynamicModuleViewCellType wCellType = DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeWaterFall;
            IDynamicModuleCellItem dynamicModuleCellItem = null;
            // With an empty identifier no lookup happens, so a new cell is always created. A cell
            // found in cellItemMap is replaced by its cloneCell() result before it is checked or
            // diffed.
            if (!TextUtils.isEmpty(identifier)) {
                dynamicModuleCellItem = cellItemMap.get(identifier);
                if (dynamicModuleCellItem != null) {
                    dynamicModuleCellItem = dynamicModuleCellItem.cloneCell();
                }
            }
            if (dynamicModuleCellItem == null || !dynamicModuleCellItem.isAccordWithCellInfo(cellInfo)) {
                dynamicModuleCellItem = createCellItemForCellInfo(cellInfo);
            }
            /**
             * ①判断是否存在
             * 1.若存在，判断是否与cellInfo一致
             *    a.若一致，diffViewItems
             *    b.不一致 创建item
             * 2.不存在，创建item
             * ②然后diffViewItems
             */
            List<IDynamicModuleViewItem> diffItemInCell = dynamicModuleCellItem.diffViewItemsForCellInfo(cellInfo);
            diffViewItems.addAll(diffItemInCell);
            // The returned int becomes the cell's view type; it is derived from the identifier,
            // the reuseIdentifier and the waterfall cell type's ordinal.
            int cellType = mReuseIdentifierManager.saveCellReuseIdentifier(cellInfo.optString("identifier"), cellInfo.optString("reuseIdentifier"), wCellType.ordinal());
            dynamicModuleCellItem.getCellItemData().viewType = cellType;
            cellItemList.add(dynamicModuleCellItem);
            // Only cells with a non-empty identifier are registered. A later entry with the same
            // identifier overwrites the earlier one in the map.
            if (!TextUtils.isEmpty(identifier)) {
                needUpdateKeys.put(identifier, dynamicModuleCellItem);
            }
        }
        return diffViewItems;
    }

    /**
     * The new waterfall cell is bound to the agent and to this section, and it gets its cellInfo
     * before it is returned.
     */
    private IDynamicModuleCellItem createCellItemForCellInfo(JSONObject cellInfo) {
        IDynamicModuleCellItem cellItem = new DynamicModuleWaterFallCellItem(mHoloAgent, this);
        cellItem.setCellInfo(cellInfo);
        return cellItem;
    }

    public int getXGap(){
        return sectionInfo.optInt("xGap");
    }

    public int getYGap(){
        return sectionInfo.optInt("yGap");
    }

    /**
     * Missing, zero or negative counts become 1, so dividing by the result cannot divide by zero;
     * for example, a colCount of -2 gives 1.
     */
    public int getColCount(){
        int count = sectionInfo.optInt("colCount");
        if(count <= 0){
            count = 1;
        }
        return count;
    }

    /**
     * Falls back to 0 when marginInfo is absent or is not a JSON object.
     */
    public int getLeftMargin(){
        int leftMargin = 0;
        if(sectionInfo.has("marginInfo")){
            JSONObject marginInfo = sectionInfo.optJSONObject("marginInfo");
            if(marginInfo != null){
                leftMargin = marginInfo.optInt("leftMargin");
            }
        }
        return leftMargin;
    }

    /**
     * Same fallback as the left margin: 0 without an object-valued marginInfo.
     */
    public int getRightMargin(){
        int rightMargin = 0;
        if(sectionInfo.has("marginInfo")){
            JSONObject marginInfo = sectionInfo.optJSONObject("marginInfo");
            if(marginInfo != null){
                rightMargin = marginInfo.optInt("rightMargin");
            }
        }
        return rightMargin;
    }

    /**
     * Column width in dp is the recycler width in dp minus xGap once per space between columns
     * and both margins, divided by colCount. Example: (375 - 2 * 10 - 5 - 5) / 3 = 115 with
     * integer division.
     */
    public int getViewRecommendWidth(){
        // Despite its name, this local ends up holding the total horizontal space to subtract,
        // gaps plus both margins.
        int xGap = sectionInfo.optInt("xGap") * (getColCount() - 1);
        if(sectionInfo.has("marginInfo")){
            JSONObject marginInfo = sectionInfo.optJSONObject("marginInfo");
            if(marginInfo != null){
                xGap = xGap
                        + marginInfo.optInt("leftMargin")
                        + marginInfo.optInt("rightMargin");
            }
        }
        // Applies the same clamp as getColCount, so a section without colCount gets the full
        // width.
        int colCount = sectionInfo.optInt("colCount");
        if(colCount <= 0){
            colCount = 1;
        }
        // The recycler width is converted from px to dp before subtracting, so the JSON gaps and
        // margins are treated as dp.
        return (ViewUtils.px2dip(mHoloAgent.getContext(),DMViewUtils.getRecyclerWidth(mHoloAgent)) - xGap)/colCount;
    }
}
