/*
 * Models one background or mask view of a page described by JSON and sizes it against the
 * fragment's common page container. It reports when new JSON needs a recompute, and after compute
 * it wires a click callback and an expose callback, which is not repeated for the same identifier,
 * on a DMWrapperView. It takes the view info object directly and stores it on the first update as
 * well. Its height skips the title-bar deduction on pads.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;
import android.view.View;

import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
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

public class DynamicModulePageBgMaskViewItem implements IDynamicModuleViewItem, Cloneable {
    private DynamicModulesFragment mDynamicModulesFragment;
    private DynamicModuleViewItemData mViewItemData;
    public String bgMaskViewIdentifier;
    /**
     * Identifier last reported to the expose listener, used to skip repeat exposes for the same
     * non-empty bgMaskViewIdentifier.
     */
    private String exposedBgMaskViewIdentifier;

    public DynamicModulePageBgMaskViewItem(DynamicModulesFragment dynamicModulesFragment) {
        this.mDynamicModulesFragment = dynamicModulesFragment;
        this.mViewItemData = new DynamicModuleViewItemData();
    }

    public List<IDynamicModuleViewItem> updateItemAndGetDiffViewItems(JSONObject viewInfoJsonObj){
        List<IDynamicModuleViewItem> updateCellItems = new ArrayList<>();
        // A null argument, such as a key missing from the page JSON, yields nothing to recompute.
        if (viewInfoJsonObj == null){
            return updateCellItems;
        }
        // Only the "data" strings are compared; other key changes alone do not cause an update.
        if (mViewItemData.hasInput()){
            if (!mViewItemData.viewInfo.optString("data")
                    .equals(viewInfoJsonObj.optString("data"))) {
                setViewInfo(viewInfoJsonObj);
                updateCellItems.add(this);
            }
        } else {
            // On the first update the JSON is stored before the item is returned for compute.
            setViewInfo(viewInfoJsonObj);
            updateCellItems.add(this);
        }
        return updateCellItems;
    }

    public void setViewInfo(JSONObject viewInfoJsonObj) {
        mViewItemData.updateViewInfo(viewInfoJsonObj);
        // Width is measured from the container's RecyclerView, and height from the page container.
        // Both are converted to dp and reduced by the margins in viewInfo.
        mViewItemData.width = DMUtils.calInputWidthByMargin(
                ViewUtils.px2dip(mDynamicModulesFragment.getContext(), DMViewUtils.getRecyclerWidth(mDynamicModulesFragment.getCommonPageContainer())),
                mViewItemData.viewInfo);
        mViewItemData.height = DMUtils.calInputHeightByMargin(
                ViewUtils.px2dip(mDynamicModulesFragment.getContext(), DMViewUtils.getPageContainerHeight(mDynamicModulesFragment.getCommonPageContainer())),
                mViewItemData.viewInfo)
                - (DMUtils.isPad(mDynamicModulesFragment.getContext()) ? 0 : DMUtils.getTitleBarHeight());
    }

    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider provider) {
        mViewItemData.setViewItemListener(provider);
    }


    @Override
    public void setComputeViewInputListener(ComputeViewInputListener computeViewInputListener) {
        mViewItemData.computeViewInputListener = computeViewInputListener;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    public void diffViewItemComputeSuccess(final DMWrapperView picassoWrapperView) {
        if (picassoWrapperView==null) {
            return;
        }
        if (picassoWrapperView.dynamicInnerView(mViewItemData)==null) {
            return;
        }
        // Click payload is built from viewInfo at click time: "data" or an empty object, and
        // jsContextInject or an empty context.
        picassoWrapperView.dynamicInnerView(mViewItemData).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                JSONObject dataJsonObj = mViewItemData.viewInfo;
                JSONObject context = new JSONObject();
                JSONObject callBackInfo = new JSONObject();
                try {
                    callBackInfo.put("data", dataJsonObj.has("data") ? dataJsonObj.opt("data") : new JSONObject());
                    callBackInfo.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : context);
                } catch (JSONException e) {
                    //do nothing
                }
                mViewItemData.clickItemListener.onItemClick(DynamicModulePageBgMaskViewItem.this, mViewItemData, callBackInfo);
            }
        });

        // Margins are applied before painting, so the painted content is laid out at the new
        // offsets.
        picassoWrapperView.setMarginByViewInfo(mViewItemData.viewInfo);
        picassoWrapperView.paintInput(mDynamicModulesFragment, mViewItemData);

        // Expose is skipped only when both identifiers are non-empty and equal.
        if (!TextUtils.isEmpty(bgMaskViewIdentifier) &&
                !TextUtils.isEmpty(exposedBgMaskViewIdentifier) &&
                bgMaskViewIdentifier.equals(exposedBgMaskViewIdentifier)) {
            return;
        }

        JSONObject dataJsonObj = mViewItemData.viewInfo;
        JSONObject context = new JSONObject();
        JSONObject callBackInfo = new JSONObject();
        try {
            callBackInfo.put("data", dataJsonObj.has("data") ? dataJsonObj.opt("data") : new JSONObject());
            callBackInfo.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : context);
        } catch (JSONException e) {
            //do nothing
        }

        mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, callBackInfo);
        exposedBgMaskViewIdentifier = bgMaskViewIdentifier;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy except for the view item data; the fragment reference stays shared.
            DynamicModulePageBgMaskViewItem dynamicModulePageBgMaskViewItem = (DynamicModulePageBgMaskViewItem)super.clone();
            if (dynamicModulePageBgMaskViewItem.mViewItemData!=null) {
                dynamicModulePageBgMaskViewItem.mViewItemData = (DynamicModuleViewItemData)this.mViewItemData.clone();
            }
            if (dynamicModulePageBgMaskViewItem.bgMaskViewIdentifier!=null){
                dynamicModulePageBgMaskViewItem.bgMaskViewIdentifier = this.bgMaskViewIdentifier;
            }
            return dynamicModulePageBgMaskViewItem;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
