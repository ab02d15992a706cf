/*
 * A cell that is also its own single view item, so the cell info doubles as the view info.
 * updateCellItemData loads mCellInfo into mViewItemData and sets its width.
 * diffViewItemsForCellInfo decides whether the view must be recomputed. onExpose sends an exposure
 * payload to the listener installed through setDynamicViewListenerProvider.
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

public class DynamicModuleHoverBottomCellItem extends DynamicModuleBaseCellItem
        implements IDynamicModuleViewItem, Cloneable{

    /**
     * Holds the view info, computed size and listeners for the one view this cell shows.
     */
    private DynamicModuleViewItemData mViewItemData;

    public DynamicModuleHoverBottomCellItem(HoloAgent agent) {
        super(agent);
        mViewItemData = new DynamicModuleViewItemData();
    }

    /**
     * Width is the recycler width in dip minus the cell margin; at density 3 a 1080 px recycler
     * gives 360, and a margin of 20 leaves 340.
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
     * Once input exists, the cell is reported and newCellInfo stored only when
     * DMViewUtils.isNewCell sees a change; without input the cell is always reported, and
     * newCellInfo is not stored here.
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
     * The payload carries row, section, the view's data and the injected context, with an empty
     * object for each missing one; exposeItemListener is called without a null check, so it must
     * be set first.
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
        // Matches against the cell info itself, since this cell is its own view; identifier must
        // not be null.
        if (identifier.equals(mCellInfo.optString("identifier"))){
            return this;
        }else {
            return null;
        }
    }

    @Override
    public Object clone(){
        DynamicModuleHoverBottomCellItem newItem = null;
        try{
            newItem = (DynamicModuleHoverBottomCellItem)super.clone();

            if(mViewItemData != null)
                newItem.mViewItemData = (DynamicModuleViewItemData) mViewItemData.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
            return null;
        }
        return newItem;
    }
}
