/*
 * Holds one status row of a dynamic module: its loading status, its view data, and the expose,
 * click and input listeners, which are stored on the shared DynamicModuleViewItemData. setViewInfo
 * stores the row's JSON and derives its width and height from the page container.
 * updateItemAndGetDiffViewItems decides whether the row must be recomputed. After a computation,
 * diffViewItemComputeSuccess fires the expose listener once per new viewIdentifier and sets a
 * flag. That flag makes the next updateClickListener call attach a fresh click handler to the
 * wrapped view.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;
import android.view.View;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ClickItemListener;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.ExposeItemListener;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态行的item
 */
public class DynamicModuleCellStatusItem implements IDynamicModuleViewItem, Cloneable {
    /**
     * Must be set before setViewInfo receives non-null input, because the size calculation reads
     * this agent's context and container size.
     */
    public DynamicAgent dynamicAgent;
    /**
     * 内容UE标识符
     */
    public String viewIdentifier;
    /**
     * Identifier last reported to the expose listener; it is compared with viewIdentifier to
     * suppress repeated exposes of the same content.
     */
    protected String exposedViewIdentifier;
    /**
     * Set after each expose so that the click handler is rebound exactly once; updateClickListener
     * clears it after binding.
     */
    protected boolean resetClickListener;
    protected DynamicModuleViewItem viewItem;
    protected CellStatus.LoadingStatus status;
    protected DynamicModuleViewItemData viewItemData;

    public DynamicModuleCellStatusItem(CellStatus.LoadingStatus status) {
        this.status = status;
        this.viewItemData = new DynamicModuleViewItemData();
    }

    /**
     * Shallow copy through Object.clone, with viewItemData replaced by its own clone. Returns null
     * if cloning fails.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
            DynamicModuleCellStatusItem item = (DynamicModuleCellStatusItem) object;
            if (item.viewItemData != null) {
                item.viewItemData = (DynamicModuleViewItemData) viewItemData.clone();
            }
            if (item.viewIdentifier != null) {
                item.viewIdentifier = viewIdentifier;
            }
        } catch (CloneNotSupportedException exception) {
            exception.printStackTrace();
            return null;
        }
        return object;
    }

    /**
     * Returns early only when both identifiers are non-empty and equal. For example, "a" against
     * "a" skips the expose, while an empty viewIdentifier always proceeds.
     */
    public void diffViewItemComputeSuccess() {
        //计算结束后，比较UE
        if (!(TextUtils.isEmpty(viewIdentifier) || TextUtils.isEmpty(exposedViewIdentifier)) && viewIdentifier.equals(exposedViewIdentifier)) {
            return;
        }

        JSONObject viewInfoVal = viewItemData.viewInfo;
        JSONObject originJS = new JSONObject();

        try {
            // Listener payload: "data" from viewInfo, or an empty object, plus "context" from
            // jsContextInject, or an empty object. viewItemData.viewInfo must be non-null at this
            // point.
            originJS.put("data", viewInfoVal.has("data") ? viewInfoVal.opt("data") : new JSONObject());
            originJS.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
        } catch (JSONException ignored) {

        }

        if (viewItemData.exposeItemListener != null) {
            viewItemData.exposeItemListener.onItemExpose(this, viewItemData, originJS);
        }

        exposedViewIdentifier = viewIdentifier;
        resetClickListener = true;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return viewItemData;
    }

    @Override
    public void setClickItemListener(ClickItemListener listener) {
        viewItemData.clickItemListener = listener;
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener listener) {
        viewItemData.computeViewInputListener = listener;
    }

    @Override
    public void setExposeItemListener(ExposeItemListener listener) {
        viewItemData.exposeItemListener = listener;
    }

    public void setViewInfo(JSONObject viewInfoVal) {
        if (viewInfoVal != null) {
            viewItemData.updateViewInfo(viewInfoVal);

            // The container size is converted from px to dip and adjusted by the margins in
            // viewInfo; the height additionally loses the title bar height.
            viewItemData.width = DMUtils.calInputWidthByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getPageContainerWidth(dynamicAgent)),
                    viewItemData.viewInfo);
            viewItemData.height = DMUtils.calInputHeightByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getPageContainerHeight(dynamicAgent)),
                    viewItemData.viewInfo) - DMUtils.getTitleBarHeight();
        }
    }

    /**
     * Rebinds only when an expose has happened since the last bind and the wrapper holds an inner
     * view for this data. Otherwise the flag stays set for a later call.
     */
    public void updateClickListener(DMWrapperView wrapperView) {
        if (resetClickListener && wrapperView.dynamicInnerView(viewItemData) != null) {
            wrapperView.dynamicInnerView(viewItemData).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject viewInfoVal = viewItemData.viewInfo;
                    JSONObject originJS = new JSONObject();

                    try {
                        originJS.put("data", viewInfoVal.has("data") ? viewInfoVal.opt("data") : new JSONObject());
                        originJS.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                    } catch (JSONException ignored) {

                    }

                    if (viewItemData.clickItemListener != null) {
                        viewItemData.clickItemListener.onItemClick(viewItem, viewItemData, originJS);
                    }
                }
            });

            resetClickListener = false;
        }
    }

    /**
     * Returns an empty list when no view info is stored yet. With input, it returns this only when
     * isNewCell reports a change, after storing the new JSON. Without input, it always returns
     * this and does not store the JSON.
     */
    public List<IDynamicModuleViewItem> updateItemAndGetDiffViewItems(JSONObject viewInfo) {

        List<IDynamicModuleViewItem> diffViewItems = new ArrayList<>();
        if (viewItemData.viewInfo == null) {

            return diffViewItems;
        }

        if (viewItemData.hasInput()) {
            if (DMViewUtils.isNewCell(viewItemData.viewInfo, viewInfo)) {
                //这个时候生成了新的model，需要替换
                setViewInfo(viewInfo);
                diffViewItems.add(this);
            }
        } else {
            diffViewItems.add(this);
        }
        return diffViewItems;
    }
}
