/*
 * Describes a background mask view whose data always spans the recycler's full width, converted to
 * dp, with zero height. update binds the mask to a wrapper view: it installs a click handler on
 * the inner view, applies the margins from viewInfo and paints the input. It then fires an
 * exposure event once for each distinct identifier. The click and exposure listeners are read from
 * the view item data, which setDynamicViewListenerProvider fills. Setting a new identifier through
 * setBgMaskViewIdentifier re-arms exposure for the next update.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;
import android.view.View;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.dianping.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModuleBgMaskViewItem implements IDynamicModuleViewItem, Cloneable {

    private HoloAgent holoAgent;
    private DynamicModuleViewItemData mViewItemData;

    /**
     * Identifier of the mask currently shown, compared against exposedBgMaskViewIdentifier to
     * decide whether to expose again.
     */
    public String bgMaskViewIdentifier;
    /**
     * Identifier for which the last exposure was fired.
     */
    private String exposedBgMaskViewIdentifier;

    public DynamicModuleBgMaskViewItem(HoloAgent agent) {
        this.holoAgent = agent;
        mViewItemData = new DynamicModuleViewItemData();
    }

    public void setViewInfo(JSONObject viewInfo) {
        mViewItemData.updateViewInfo(viewInfo);
        // The width and height are reset on every setViewInfo, so any width or height implied by
        // viewInfo is replaced by the recycler width in dp and a height of 0.
        mViewItemData.width = ViewUtils.px2dip(holoAgent.getContext(), DMViewUtils.getRecyclerWidth(holoAgent));
        mViewItemData.height = 0;
    }

    public void setBgMaskViewIdentifier(String bgMaskViewIdentifier) {
        this.bgMaskViewIdentifier = bgMaskViewIdentifier;
    }

    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider listenerProvider) {
        mViewItemData.setViewItemListener(listenerProvider);
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener computeViewInputListener) {
        mViewItemData.computeViewInputListener = computeViewInputListener;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    public void update(DMWrapperView wrapperView) {
        // Nothing is bound when the wrapper or its inner view for this data is missing, and then
        // no exposure is fired either.
        if (wrapperView != null && wrapperView.dynamicInnerView(mViewItemData) != null) {
            wrapperView.dynamicInnerView(mViewItemData).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject viewInfo = mViewItemData.viewInfo;

                    JSONObject clickInfo = new JSONObject();
                    try {
                        // The click payload is built at click time from the current viewInfo,
                        // holding its "data" (or an empty object) and the injected JS context (or
                        // an empty object).
                        clickInfo.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                        clickInfo.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
                    } catch (JSONException e) {
                    }
                    mViewItemData.clickItemListener.onItemClick(DynamicModuleBgMaskViewItem.this, mViewItemData, clickInfo);
                }
            });

            wrapperView.setMarginByViewInfo(mViewItemData.viewInfo);

            wrapperView.paintInput(holoAgent, mViewItemData);

            // Exposure fires when either identifier is empty or they differ, so repeated updates
            // with "a" expose once, while a null identifier exposes on every update.
            if (TextUtils.isEmpty(bgMaskViewIdentifier) || TextUtils.isEmpty(exposedBgMaskViewIdentifier) ||
                    !bgMaskViewIdentifier.equals(exposedBgMaskViewIdentifier)) {

                JSONObject viewInfo = mViewItemData.viewInfo;

                JSONObject exposeInfo = new JSONObject();
                try {
                    exposeInfo.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                    exposeInfo.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
                } catch (JSONException e) {
                }
                mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, exposeInfo);
                // Records the identifier so that later updates with the same identifier skip the
                // exposure.
                exposedBgMaskViewIdentifier = bgMaskViewIdentifier;
            }

        }
    }

    @Override
    public Object clone() {
        try {
            // super.clone shares the agent and both identifiers, while the view item data gets its
            // own copy from mViewItemData.clone().
            DynamicModuleBgMaskViewItem clone = (DynamicModuleBgMaskViewItem) super.clone();
            if (clone.mViewItemData != null) {
                clone.mViewItemData = (DynamicModuleViewItemData) mViewItemData.clone();
            }

            if (clone.bgMaskViewIdentifier != null) {
                clone.bgMaskViewIdentifier = bgMaskViewIdentifier;
            }

            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Reached only when cloning throws.
        return null;
    }

}
