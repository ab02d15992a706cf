/*
 * Wraps the data of one dynamic view and turns its appearance changes into exposure callbacks. The
 * expose listener is built on the first exposeItem call. It captures the section and row from
 * setSectionRow, the position from that call and settings from viewInfo, so setSectionRow must
 * come first for the params to carry a real position. Width and height can also be fitted to the
 * recycler less a fixed margin.
 */
package com.dianping.shield.dynamic.items;

import android.os.Handler;
import android.os.Looper;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.entity.ViewExtraInfo;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AppearanceEvent;
import com.dianping.shield.node.cellnode.MoveStatusEventListener;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.itemcallbacks.ExposeCallback;
import com.dianping.shield.node.processor.ExposeMoveStatusEventInfoHolder;
import com.dianping.shield.node.processor.ExposeMoveStatusEventListener;
import com.dianping.shield.node.useritem.ExposeInfo;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModuleViewItem implements IDynamicModuleViewItem, Cloneable {
    private DynamicModuleViewItemData mViewItemData;
    private MoveStatusEventListener<DynamicModuleViewItem> exposeListener;
    /**
     * -1 until setSectionRow is called; these values are captured once, when the expose listener
     * is built.
     */
    private int section = -1;
    private int row = -1;

    public DynamicModuleViewItem() {
        mViewItemData = new DynamicModuleViewItemData();
    }

    /**
     * Params are built once here and reused by every later callback, so later changes to row,
     * section or viewInfo are not seen by it.
     */
    private void initExposeListener(final int currentPos) {
        ExposeMoveStatusEventInfoHolder exposeMoveStatusEventInfoHolder = new ExposeMoveStatusEventInfoHolder();
        ExposeInfo exposeInfo = new ExposeInfo();
        Handler handler = new Handler(Looper.getMainLooper());
        final JSONObject params = new JSONObject();
        if (mViewItemData.viewInfo != null) {
            exposeInfo.data = mViewItemData.viewInfo.optString("data");
            exposeInfo.stayDuration = mViewItemData.viewInfo.optInt("exposeDelay");
            // canRepeatExpose true lifts the exposure count limit to Integer.MAX_VALUE; otherwise
            // the count is capped at 1.
            exposeInfo.maxExposeCount = mViewItemData.viewInfo.optBoolean("canRepeatExpose", false) ? Integer.MAX_VALUE : 1;
            JSONObject viewInfo = mViewItemData.viewInfo;
            try {
                params.put("row", row);
                params.put("section", section);
                params.put("index", currentPos);
                params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                params.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
            } catch (JSONException e) {

            }
        }
        exposeInfo.agentExposeCallback = new ExposeCallback() {
            @Override
            public void onExpose(@Nullable Object target, int number, @Nullable NodePath nodePath, @Nullable ViewExtraInfo viewInfo) {
                // The listener is read at callback time, so one set after the expose listener was
                // built still gets the call.
                if (mViewItemData != null && mViewItemData.exposeItemListener != null) {
                    mViewItemData.exposeItemListener.onItemExpose(DynamicModuleViewItem.this, mViewItemData, params);
                }
            }
        };

        exposeListener = new ExposeMoveStatusEventListener<>(exposeMoveStatusEventInfoHolder, exposeInfo, handler);
    }

    public void exposeItem(AppearanceDispatchData<DynamicModuleViewItem> data) {
        if (exposeListener == null) {
            initExposeListener(data.pos);
        }
        // One attach status change can yield several events; appear events go to onAppeared and
        // all others to onDisappeared.
        AppearanceEvent[] events = AppearanceEvent.parseFromAttachStatus(data.oldStatus, data.newStatus);
        if (events != null) {
            for (AppearanceEvent e : events) {
                if (e == AppearanceEvent.PARTLY_APPEAR || e == AppearanceEvent.FULLY_APPEAR) {
                    exposeListener.onAppeared(e, data);
                } else {
                    exposeListener.onDisappeared(e, data);
                }
            }
        }
    }

    public void setSectionRow(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider viewListenerProvider) {
        this.mViewItemData.setViewItemListener(viewListenerProvider);
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener listener) {
        this.mViewItemData.computeViewInputListener = listener;
    }

    public void adjustInputHeightByFixedMargin(HoloAgent agent, int height) {
        // Width starts as the recycler width in dp and height as passed; margins are subtracted,
        // so a 360 dp recycler, height 100, top 10, bottom 5, left 12 and right 12 give width 336
        // and height 85.
        int viewWidth = ViewUtils.px2dip(agent.getContext(), DMViewUtils.getRecyclerWidth(agent));
        //根据fixedMarginInfo调整子元素的展示范围
        JSONObject fixedMarginInfo = getViewItemData().viewInfo.optJSONObject("fixedMarginInfo");
        int viewHeight = height;
        if (fixedMarginInfo != null) {
            viewHeight -= (fixedMarginInfo.optInt("topMargin") + fixedMarginInfo.optInt("bottomMargin"));
            viewWidth -= (fixedMarginInfo.optInt("leftMargin") + fixedMarginInfo.optInt("rightMargin"));
        }

        getViewItemData().width = viewWidth;
        getViewItemData().height = viewHeight;
    }

    @Override
    public Object clone() {
        try {
            // The clone gets its own copy of the view data, while the expose listener object is
            // shared with the original.
            DynamicModuleViewItem cloneItem = (DynamicModuleViewItem) super.clone();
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
