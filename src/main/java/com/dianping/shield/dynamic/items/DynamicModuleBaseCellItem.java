/*
 * Holds one cell's JSON description and works out the cell's margins from its "marginInfo" object.
 * When "autoMargin" is set and no explicit side margin is given, the left and right margins come
 * from the host agent instead. setCellInfo must run before the margin getters,
 * isAccordWithCellInfo or exposeCell, because they all read mCellInfo. setCellInfo caches the
 * margin object and then calls the subclass hook updateCellItemData, while subclasses supply the
 * view-item diffing and the cell data. Cloning shares the JSON and the agent with the original but
 * gives the copy its own cell data object.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleCellItemData;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.protocols.IDynamicModuleCellItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicModuleBaseCellItem implements IDynamicModuleCellItem, Cloneable{

    /**
     * Host agent, used for the auto margins, for the expose callback and for the activity passed
     * to view exposure.
     */
    protected HoloAgent mHoloAgent;
    protected JSONObject mCellInfo;
    protected DynamicModuleCellItemData mCellItemData;
    /**
     * The "marginInfo" object inside mCellInfo, refreshed on every setCellInfo; when it is null,
     * top and bottom give 0 and left and right fall back to the autoMargin rule.
     */
    protected JSONObject mMarginInfo;
    protected int section;
    protected int row;

    public DynamicModuleBaseCellItem(HoloAgent agent) {
        this.mHoloAgent = agent;
        this.mCellItemData = new DynamicModuleCellItemData();
    }

    /**
     * Top and bottom have no auto fallback, so a missing key always gives 0.
     */
    public int getTopCellMargin() {
        if (mMarginInfo != null && mMarginInfo.has("topMargin")) {
            return mMarginInfo.optInt("topMargin");
        }
        return 0;
    }

    public int getBottomCellMargin() {
        if (mMarginInfo != null && mMarginInfo.has("bottomMargin")) {
            return mMarginInfo.optInt("bottomMargin");
        }
        return 0;
    }

    /**
     * An explicit leftMargin wins over autoMargin, so
     * {"marginInfo":{"leftMargin":12},"autoMargin":true} returns 12, and the agent's auto value is
     * used only when the key is missing.
     */
    public int getLeftCellMargin() {
        if (mMarginInfo != null && mMarginInfo.has("leftMargin")) {
            return mMarginInfo.optInt("leftMargin");
        } else {
            if (mCellInfo.optBoolean("autoMargin")) {
                return DMViewUtils.getAutoLeftMargin(mHoloAgent);
            }
        }
        return 0;
    }

    public int getRightCellMargin() {
        if (mMarginInfo != null && mMarginInfo.has("rightMargin")) {
            return mMarginInfo.optInt("rightMargin");
        } else {
            if (mCellInfo.optBoolean("autoMargin")) {
                return DMViewUtils.getAutoRightMargin(mHoloAgent);
            }
        }
        return 0;
    }

    /**
     * Horizontal total, for example a left margin of 12 and no right key without autoMargin gives
     * 12 + 0 = 12.
     */
    public int getCellMargin() {
        return getLeftCellMargin() + getRightCellMargin();
    }

    @Override
    public JSONObject getCellInfo() {
        return mCellInfo;
    }

    @Override
    public void setCellInfo(JSONObject info) {
        this.mCellInfo = info;
        // The margin object is cached before updateCellItemData runs, so the subclass already sees
        // the new margins when it rebuilds its data.
        this.mMarginInfo = mCellInfo.optJSONObject("marginInfo");
        updateCellItemData();
    }

    public void setSectionRow(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public abstract List<IDynamicModuleViewItem> diffViewItemsForCellInfo(JSONObject cellInfo);

    public abstract void updateCellItemData();

    @Override
    public abstract DynamicModuleCellItemData getCellItemData();

    @Override
    public boolean isAccordWithCellInfo(JSONObject cellInfo) {
        // 默认从identifier比
        String identifier = cellInfo.optString("identifier");
        // Only a non-empty identifier present in both infos counts as a match, so a new info
        // without an identifier is never treated as the same cell.
        return !TextUtils.isEmpty(identifier) && identifier.equals(mCellInfo.optString("identifier"));
    }

    @Override
    public void onExpose(int section, int row) {
        //给视图设置曝光时
    }

    /**
     * Builds a {"row","section"} payload and passes it to the JS method named by "exposeCallback"
     * when the host is an ICommonHost, then reports the "viewMgeInfo" exposure.
     */
    protected void exposeCell(int section, int row){
        JSONObject jsExpose = new JSONObject();
        try {
            jsExpose.put("row", row);
            jsExpose.put("section", section);
        } catch (JSONException e) {
        }

        String exposeAction = getCellInfo().optString("exposeCallback");
        if (!TextUtils.isEmpty(exposeAction)) {
            if (mHoloAgent instanceof ICommonHost) {
                ((ICommonHost) mHoloAgent).callMethod(exposeAction, jsExpose);
            }
        }

        if (mCellInfo != null) {
            DMViewUtils.exposeView(mCellInfo.optJSONObject("viewMgeInfo"), mHoloAgent.getHostFragment().getActivity());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, so the clone shares the agent, the cell info
        // and the margin info, and only the cell data object is replaced.
        DynamicModuleBaseCellItem clone = (DynamicModuleBaseCellItem) super.clone();
        clone.mCellItemData = (DynamicModuleCellItemData) mCellItemData.clone();
        return clone;
    }

    @Override
    public IDynamicModuleCellItem cloneCell() {
        IDynamicModuleCellItem cloneItem = null;
        try {
            cloneItem = (IDynamicModuleCellItem) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneItem;
    }
}
