/*
 * Describes a full-page loading view sized from the page container, with viewInfo margins and the
 * title bar height taken off. updateItemAndGetDiffViewItems decides whether the item must be
 * recomputed. After a successful compute, diffViewItemComputeSuccess fires exposure once for each
 * identifier and arms resetClickListener. updateClickListener then installs the click handler on
 * the wrapper's inner view and disarms it again. dynamicAgent has no constructor and must be
 * assigned before setViewInfo, which reads its context and page container size.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;
import android.view.View;

import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModuleCommonLoadingViewItem implements IDynamicModuleViewItem, Cloneable {

    /**
     * Assigned from outside, since this class has no constructor; it is needed by setViewInfo for
     * sizing.
     */
    public DynamicAgent dynamicAgent;
    protected DynamicModuleViewItemData viewItemData = new DynamicModuleViewItemData();
    public String viewIdentifier;
    /**
     * Identifier for which exposure last fired.
     */
    protected String exposedViewIdentifier;
    /**
     * Item reported to the click listener on a click, in place of this loading item.
     */
    protected DynamicModuleViewItem viewItem;

    /**
     * Set by a new exposure and cleared once the click handler is installed, so the handler is
     * rebound only after the identifier changes.
     */
    protected boolean resetClickListener;

    public void setViewInfo(JSONObject viewInfo) {
        // A null viewInfo is ignored, and the previous data and size are kept.
        if (viewInfo != null) {
            viewItemData.updateViewInfo(viewInfo);
            // The width is the page container width in dp reduced by the viewInfo margins, and the
            // height is the container height in dp reduced by the margins and then by the title
            // bar height.
            viewItemData.width = DMUtils.calInputWidthByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getPageContainerWidth(dynamicAgent)), viewItemData.viewInfo);
            viewItemData.height = DMUtils.calInputHeightByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getPageContainerHeight(dynamicAgent)), viewItemData.viewInfo) -
                    DMUtils.getTitleBarHeight();
        }
    }

    /**
     * Returns an empty list when no viewInfo has been set yet. With input, the item is returned
     * only when isNewCell reports a change, after the new info has been applied. Without input,
     * the item is always returned for computing, and viewInfo is not applied.
     */
    public List<IDynamicModuleViewItem> updateItemAndGetDiffViewItems(JSONObject viewInfo) {
        List<IDynamicModuleViewItem> result = new ArrayList<>();
        if (viewItemData.viewInfo == null) {
            return result;
        }
        if (viewItemData.hasInput()) {
            if (DMViewUtils.isNewCell(viewItemData.viewInfo, viewInfo)) {
                setViewInfo(viewInfo);
                result.add(this);
            }
        } else {
            result.add(this);
        }

        return result;
    }

    public void diffViewItemComputeSuccess() {
        // Same rule as the mask item: exposure fires when either identifier is empty or the two
        // differ.
        if (TextUtils.isEmpty(viewIdentifier) || TextUtils.isEmpty(exposedViewIdentifier) ||
                !viewIdentifier.equals(exposedViewIdentifier)) {

            JSONObject viewInfo = viewItemData.viewInfo;

            JSONObject exposeInfo = new JSONObject();
            try {
                exposeInfo.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                exposeInfo.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
            } catch (JSONException e) {
            }
            // A missing expose listener skips the event, but the identifier is still recorded and
            // the click reset is still armed.
            if (viewItemData.exposeItemListener != null) {
                viewItemData.exposeItemListener.onItemExpose(this, viewItemData, exposeInfo);
            }
            exposedViewIdentifier = viewIdentifier;
            resetClickListener = true;
        }
    }

    public void updateClickListener(DMWrapperView wrapperView) {
        // When the inner view is missing, the flag stays armed, so a later call tries again.
        if (resetClickListener && wrapperView.dynamicInnerView(viewItemData) != null) {
            wrapperView.dynamicInnerView(viewItemData).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject viewInfo = viewItemData.viewInfo;

                    JSONObject clickInfo = new JSONObject();
                    try {
                        // The payload is built at click time from the current viewInfo "data" and
                        // the injected context, with empty objects as defaults.
                        clickInfo.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                        clickInfo.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                    } catch (JSONException e) {
                    }
                    if (viewItemData.clickItemListener != null) {
                        viewItemData.clickItemListener.onItemClick(viewItem, viewItemData, clickInfo);
                    }
                }
            });
            resetClickListener = false;
        }
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return viewItemData;
    }

    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider listenerProvider) {
        viewItemData.setViewItemListener(listenerProvider);
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener computeViewInputListener) {
        viewItemData.computeViewInputListener = computeViewInputListener;
    }

    @Override
    public Object clone() {
        try {
            // super.clone shares the agent, viewItem and the identifiers; only the view item data
            // is copied through its own clone.
            DynamicModuleCommonLoadingViewItem clone = (DynamicModuleCommonLoadingViewItem) super.clone();
            if (clone.viewItemData != null) {
                clone.viewItemData = (DynamicModuleViewItemData) viewItemData.clone();
            }

            if (clone.viewIdentifier != null) {
                clone.viewIdentifier = viewIdentifier;
            }

            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

}
