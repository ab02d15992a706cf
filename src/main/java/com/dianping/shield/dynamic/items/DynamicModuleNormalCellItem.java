/*
 * Represents one ordinary row cell in a dynamic section. It turns the inherited mCellInfo JSON
 * into view data whose width fits the RecyclerView, and it collects the leading and trailing
 * action entries. updateCellItemData rebuilds the width and actionInfoList from mCellInfo.
 * diffViewItemsForCellInfo decides whether a new cellInfo replaces the current one and must be
 * recomputed. onExpose and findPicassoViewItemByIdentifier serve callers that locate the cell by
 * section and row or by its "identifier".
 */
package com.dianping.shield.dynamic.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.dynamic.objects.DynamicModuleCellActionInfo;
import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModuleNormalCellItem extends DynamicModuleBaseCellItem implements IDynamicModuleViewItem,Cloneable {

    private DynamicModuleViewItemData mViewItemData;
    public DynamicModuleSectionItem currentSection;
    public List<DynamicModuleCellActionInfo> actionInfoList;

    public DynamicModuleNormalCellItem(HoloAgent holoAgent, DynamicModuleSectionItem section) {
        super(holoAgent);
        this.currentSection = section;
        mViewItemData = new DynamicModuleViewItemData();
        actionInfoList = new ArrayList<>();
    }
    /**
     * Widths in dp reserved beside the content when the cell shows an arrow.
     */
    private static final int ROW_ARROW_WIDTH = 7;
    private static final int DEFAULT_ARROW_LEFT_MARGIN = 7;

    @Override
    public void updateCellItemData() {
        mViewItemData.updateViewInfo(mCellInfo);
        // Example: a cell margin of 15 with showArrow true and no rightMargin gives 15 + 7 + 7 =
        // 29 dp, which is subtracted from the RecyclerView width in dp.
        int rightCellMargin = getCellMargin();
        if (mCellInfo.optBoolean("showArrow")) {
            rightCellMargin += getArrowLeftMargin() + ROW_ARROW_WIDTH;
        }
        mViewItemData.width = ViewUtils.px2dip(mHoloAgent.getContext(),DMViewUtils.getRecyclerWidth(mHoloAgent)) - rightCellMargin;

        // A fresh list on each update keeps actions from an earlier cellInfo from piling up.
        // Leading actions come first, then trailing ones, all in one list.
        actionInfoList = new ArrayList<>();
        getActionsConfigurationInfo(mCellInfo.optJSONObject("leadingActionsConfiguration"));
        getActionsConfigurationInfo(mCellInfo.optJSONObject("trailingActionsConfiguration"));
    }

    private void getActionsConfigurationInfo(JSONObject actionConfigurationJSONObject) {
        if (actionConfigurationJSONObject!=null && actionConfigurationJSONObject.optJSONArray("actions")!=null) {
            JSONArray actionsArray = actionConfigurationJSONObject.optJSONArray("actions");
            for (int i = 0;i< actionsArray.length();i++) {
                // Each entry must be a JSON object; a non-object entry gives null here, and the
                // optString calls below then fail.
                JSONObject actionJSONObject = actionsArray.optJSONObject(i);
                DynamicModuleCellActionInfo actionInfo = new DynamicModuleCellActionInfo();
                actionInfo.title = actionJSONObject.optString("title","");
                actionInfo.backgroundColor = actionJSONObject.optString("backgroundColor","#CCCCCC");
                actionInfo.imageBase64 = actionJSONObject.optString("imageBase64");
                actionInfo.actionCallBack = actionJSONObject.optString("actionCallBack");
                // A missing "style" maps to the first ContextActionStyle; an index past the enum's
                // end throws ArrayIndexOutOfBoundsException.
                actionInfo.style =  DMConstant.ContextActionStyle.values()[actionJSONObject.optInt("style")];

                actionInfoList.add(actionInfo);
            }
        }
    }

    @Override
    public int getRightCellMargin() {
        // With an arrow, the right margin comes from DMViewUtils' automatic value instead of the
        // inherited one.
        if (mCellInfo.optBoolean("showArrow")) {
            return DMViewUtils.getAutoRightMargin(mHoloAgent);
        } else {
            return super.getRightCellMargin();
        }
    }
    private int getArrowLeftMargin() {
        int arrowLeftMargin = 0;
        if (mMarginInfo != null && mMarginInfo.has("rightMargin")) {
            arrowLeftMargin = mMarginInfo.optInt("rightMargin");
        }
        // A rightMargin that is absent or 0 falls back to 7 dp.
        if (arrowLeftMargin == 0) {
            arrowLeftMargin = DEFAULT_ARROW_LEFT_MARGIN;
        }
        return arrowLeftMargin;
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
    public List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject cellInfoJsonObj) {
        List<IDynamicModuleViewItem> updateCellItems = new ArrayList<>();
        // Once input is computed, the cell is replaced and recomputed only when
        // DMViewUtils.isNewCell reports a difference. Without input the cell is returned for
        // compute, but the new cellInfo is not stored here.
        if (mViewItemData.hasInput()){
            if (DMViewUtils.isNewCell(mCellInfo, cellInfoJsonObj)) { //judge if need compute
                setCellInfo(cellInfoJsonObj);
                updateCellItems.add(this);
            }
        } else {
            updateCellItems.add(this);
        }
        return updateCellItems;
    }

    /**
     * 在生成动态对象之前设置好监听，方便外部使用者设置监听回调
     * @param listener
     */
    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider listener) {
        mViewItemData.setViewItemListener(listener);
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener computeViewInputListener) {
        mViewItemData.computeViewInputListener = computeViewInputListener;
    }

    public void setCurrentSection(DynamicModuleSectionItem currentSection) {
        this.currentSection = currentSection;
    }

    @Override
    public void onExpose(int section, int row) {
        JSONObject dataJsonObj = mViewItemData.viewInfo;
        // Unlike hover and page views, the expose payload also carries the row and section passed
        // in.
        JSONObject callBackInfo = new JSONObject();
        try {
            callBackInfo.put("row", row);
            callBackInfo.put("section", section);
            callBackInfo.put("data", dataJsonObj.has("data") ? dataJsonObj.opt("data") : new JSONObject());
            callBackInfo.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {
            //do nothing
        }
        mViewItemData.exposeItemListener.onItemExpose(this,mViewItemData,callBackInfo);
    }

    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // Matches against the cell's "identifier", which is an empty string when absent;
        // identifier must not be null.
        if(identifier.equals(mCellInfo.optString("identifier"))){
            return this;
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            // The copy is shallow apart from the view item data, so actionInfoList and
            // currentSection are shared with the source.
            DynamicModuleNormalCellItem dynamicModuleNormalCellItem = (DynamicModuleNormalCellItem)super.clone();
            if (dynamicModuleNormalCellItem.mViewItemData!=null){
                dynamicModuleNormalCellItem.mViewItemData = (DynamicModuleViewItemData)this.mViewItemData.clone();
            }
            return dynamicModuleNormalCellItem;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
