/*
 * Represents one waterfall cell that is also its own view item, so the cell and the view it
 * renders share one DynamicModuleViewItemData. Its width comes from the owning section's
 * recommended width, and diffViewItemsForCellInfo returns the cell itself when it needs computing.
 * Exposure reads the view data, while identifier lookup reads the cell info.
 */
package com.dianping.shield.dynamic.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModuleWaterFallCellItem extends DynamicModuleBaseCellItem implements IDynamicModuleViewItem, Cloneable {
    private DynamicModuleViewItemData mViewItemData;
    /**
     * Section whose recommended width sizes this cell; replaced through setCurrentSection.
     */
    public DynamicModuleWaterFallSectionItem currentSection;

    public DynamicModuleWaterFallCellItem(HoloAgent agent, DynamicModuleWaterFallSectionItem sectionItem) {
        super(agent);
        this.currentSection = sectionItem;
        mViewItemData = new DynamicModuleViewItemData();
    }

    @Override
    public void updateCellItemData() {
        this.mViewItemData.updateViewInfo(mCellInfo);
        // The width is taken from the section on each update, so a new section takes effect at the
        // next update.
        this.mViewItemData.width = currentSection.getViewRecommendWidth();
    }

    @Override
    public int getRightCellMargin() {
        // Cells showing an arrow take the automatic right margin instead of the base one.
        if (mCellInfo.optBoolean("showArrow")) {
            return DMViewUtils.getAutoRightMargin(mHoloAgent);
        }
        return super.getRightCellMargin();
    }

    public void setCurrentSection(DynamicModuleWaterFallSectionItem sectionItem) {
        this.currentSection = sectionItem;
    }

    @Override
    public DynamicModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    @Override
    public List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<IDynamicModuleViewItem> result = new ArrayList<>();
        // Once the view has input it is recomputed only when isNewCell finds the new cell info
        // different, and only then is that info stored; a cell without input yet is returned every
        // time, without storing the passed info.
        if (mViewItemData.hasInput()) {
            if (DMViewUtils.isNewCell(mCellInfo, cellInfo)) {
                setCellInfo(cellInfo);
                result.add(this);
            }
        } else {
            result.add(this);
        }

        return result;
    }

    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider viewListenerProvider) {
        this.mViewItemData.setViewItemListener(viewListenerProvider);
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener listener) {
        this.mViewItemData.computeViewInputListener = listener;
    }

    @Override
    public void onExpose(int section, int row) {
        JSONObject viewInfo = mViewItemData.viewInfo;
        JSONObject params = new JSONObject();

        try {
            params.put("row", row);
            // Index is sent as the row itself, while tab buttons send their position in the bar.
            params.put("index", row);
            params.put("section", section);
            params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
            params.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {

        }
        this.mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, params);
    }

    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // Matches against the identifier in the cell info, not in the view data.
        if (identifier.equals(mCellInfo.optString("identifier"))) {
            return this;
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            // Only the view data is copied; currentSection stays shared with the original.
            DynamicModuleWaterFallCellItem cloneItem = (DynamicModuleWaterFallCellItem) super.clone();
            if (cloneItem.mViewItemData != null) {
                cloneItem.mViewItemData = (DynamicModuleViewItemData) mViewItemData.clone();
            }
            return cloneItem;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
