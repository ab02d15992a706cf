/*
 * A cell that is also its own single view item and has the same logic as the bottom hover cell.
 * The cell info is used directly as view info. updateCellItemData fills mViewItemData and its
 * width. diffViewItemsForCellInfo decides whether the view needs recomputing. onExpose reports a
 * row, section and data payload to the expose listener.
 */
package com.dianping.shield.dynamic.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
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

public class DynamicModuleHoverTopCellItem extends DynamicModuleBaseCellItem
        implements IDynamicModuleViewItem, Cloneable{

    /**
     * Stores the view info, computed size and listeners for this cell's only view.
     */
    private DynamicModuleViewItemData mViewItemData;

    public DynamicModuleHoverTopCellItem(HoloAgent agent) {
        super(agent);
        mViewItemData = new DynamicModuleViewItemData();
    }

    /**
     * Width in dip is the recycler width converted from px minus the cell margin; for a 720 px
     * recycler at density 2 and a margin of 10, that is 360 − 10 = 350.
     */
    @Override
    public void updateCellItemData() {
        mViewItemData.updateViewInfo(mCellInfo);
        int cellMargin = getCellMargin();
        mViewItemData.width = ViewUtils.px2dip(mHoloAgent.getContext(), DMViewUtils.getRecyclerWidth(mHoloAgent)) - cellMargin;
    }

    @Override
    public DynamicModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    /**
     * With input already computed, only a change found by DMViewUtils.isNewCell stores newCellInfo
     * and reports this cell; with no input yet the cell is reported every time and newCellInfo is
     * not stored.
     */
    @Override
    public List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject newCellInfo) {
        List<IDynamicModuleViewItem> viewItemList = new ArrayList<>();
        if (mViewItemData.hasInput()){
            if (DMViewUtils.isNewCell(mCellInfo, newCellInfo)){
                setCellInfo(newCellInfo);
                viewItemList.add(this);
            }
        }else {
            viewItemList.add(this);
        }
        return viewItemList;
    }

    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider dynamicViewListenerProvider) {
        mViewItemData.setViewItemListener(dynamicViewListenerProvider);
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener computeViewInputListener) {
        mViewItemData.computeViewInputListener = computeViewInputListener;
    }

    /**
     * The payload holds row, section, the view's data and the JS context, with an empty object for
     * each one that is missing; exposeItemListener must already be set, as it is called unchecked.
     */
    @Override
    public void onExpose(int section, int row) {
        JSONObject viewInfo = mViewItemData.viewInfo;
        JSONObject data = new JSONObject();
        try {
            data.put("row", row);
            data.put("section", section);
            data.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
            data.put("context",mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {
            //donothing
        }
        mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, data);
    }

    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // The identifier is compared with the cell info's own identifier, because the cell is its
        // view; a null identifier would throw.
        if (identifier.equals(mCellInfo.optString("identifier"))){
            return this;
        }else {
            return null;
        }
    }

    @Override
    public Object clone(){
        DynamicModuleHoverTopCellItem newItem = null;
        try{
            newItem = (DynamicModuleHoverTopCellItem)super.clone();

            if(mViewItemData != null)
                newItem.mViewItemData = (DynamicModuleViewItemData) mViewItemData.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
            return null;
        }
        return newItem;
    }
}
