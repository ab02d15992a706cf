/*
 * Models one floating view described by a JSON "viewInfo" block and sizes it against the page
 * container. It decides when new JSON needs a recompute, and once the view is computed it wires
 * the click and expose callbacks and plays the show and hide animations on a DMWrapperView.
 * updateItemAndGetDiffViewItems compares the incoming "data" with the stored data and, when it
 * differs, stores it through setViewInfo. The caller recomputes the returned items and then calls
 * diffViewItemComputeSuccess with the wrapper view, which builds the animations that dismiss later
 * uses. dynamicAgent must be set before setViewInfo runs, because sizing reads its context and
 * container.
 */
package com.dianping.shield.dynamic.items;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModuleHoverViewItem implements IDynamicModuleViewItem, Cloneable {
    public String hoverViewIdentifier;
    /**
     * Identifier last reported to the expose listener; while it equals a non-empty
     * hoverViewIdentifier, the expose callback is not fired again.
     */
    private String exposedHoverViewIdentifier;
    /**
     * Both animations are rebuilt on each diffViewItemComputeSuccess. Either can be null when
     * DMViewUtils yields none for the type; then showing is instant and dismiss simply hides the
     * view.
     */
    private Animation popInAnimation;
    private Animation popOutAnimation;

    private DynamicModuleViewItemData mViewItemData = new DynamicModuleViewItemData();
    public DynamicAgent dynamicAgent;

    //用以diff并更新自身，返回需要重新计算的item
    public List<IDynamicModuleViewItem> updateItemAndGetDiffViewItems(JSONObject viewInfoJsonObj){
        List<IDynamicModuleViewItem> updateCellItems = new ArrayList<>();
        // Returns nothing to recompute when this item has never received viewInfo or the new JSON
        // lacks a "viewInfo" object, so the first setViewInfo call has to happen before diffing.
        if (mViewItemData.viewInfo == null || viewInfoJsonObj.optJSONObject("viewInfo") == null) {
            return updateCellItems;
        }
        // Only the "data" string of the nested viewInfo is compared, so a change to other keys
        // alone, such as margins or animation types, is not picked up. For example, stored data
        // "{\"a\":1}" and new data "{\"a\":1}" give an empty list.
        if (mViewItemData.hasInput()){
            if (!mViewItemData.viewInfo.optString("data")
                    .equals(viewInfoJsonObj.optJSONObject("viewInfo").optString("data"))) {
                setViewInfo(viewInfoJsonObj);
                updateCellItems.add(this);
            }
        } else {
            // Without computed input the item is returned for compute, but the new JSON is not
            // stored on this path.
            updateCellItems.add(this);
        }
        return updateCellItems;
    }

    public void setViewInfo(JSONObject viewInfoJsonObj) {
        if (viewInfoJsonObj.optJSONObject("viewInfo") == null) {
            return;
        }
        JSONObject jsonObject = viewInfoJsonObj.optJSONObject("viewInfo");
        mViewItemData.updateViewInfo(jsonObject);
        // Width and height are in dp: the container size in px is converted, then reduced by the
        // margins in viewInfo. Height also loses the title bar height.
        mViewItemData.width = DMUtils.calInputWidthByMargin(
                ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getPageContainerWidth(dynamicAgent)),
                mViewItemData.viewInfo);
        mViewItemData.height = DMUtils.calInputHeightByMargin(
                ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getPageContainerHeight(dynamicAgent)),
                mViewItemData.viewInfo) - DMUtils.getTitleBarHeight();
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

    public void diffViewItemComputeSuccess(final DMWrapperView dmWrapperView, boolean reload) {
        if (mViewItemData.viewInfo == null || dmWrapperView == null) {
            return;
        }
        if (dmWrapperView.dynamicInnerView(mViewItemData) == null) {
            return;
        }
        // The listener reads mViewItemData.viewInfo when the click happens, so it reports the
        // latest data. The payload holds "data" (an empty object if absent) and "context"
        // (jsContextInject, or an empty object).
        dmWrapperView.dynamicInnerView(mViewItemData).setOnClickListener(new View.OnClickListener(){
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
                mViewItemData.clickItemListener.onItemClick(DynamicModuleHoverViewItem.this, mViewItemData, callBackInfo);
            }
        });

        // optInt gives 0 for a missing key, which selects the first PopAnimationType. A value
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        setPopInAnimationType(DMConstant.PopAnimationType.values()[mViewItemData.viewInfo.optInt("showAnimationType")]);
        setPopOutAnimationType(DMConstant.PopAnimationType.values()[mViewItemData.viewInfo.optInt("dismissAnimationType")], dmWrapperView);

        // On reload the view is shown without replaying the pop-in animation.
        if (popInAnimation != null && !reload) {
            dmWrapperView.startAnimation(popInAnimation);
        }
        dmWrapperView.setVisibility(View.VISIBLE);
        dmWrapperView.setMarginByViewInfo(mViewItemData.viewInfo);
        dmWrapperView.paintInput(dynamicAgent, mViewItemData);
        // The expose callback is skipped only when both identifiers are non-empty and equal; with
        // an empty identifier it fires on every successful compute.
        if (!TextUtils.isEmpty(hoverViewIdentifier) &&
                !TextUtils.isEmpty(exposedHoverViewIdentifier) &&
                hoverViewIdentifier.equals(exposedHoverViewIdentifier)) {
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
        // Recorded after the callback, so the next compute for the same identifier does not expose
        // again.
        exposedHoverViewIdentifier = hoverViewIdentifier;
    }

    /**
     * Uses the pop-out animation from the last diffViewItemComputeSuccess, whose end listener
     * hides the view; without one the view is hidden at once.
     */
    public void dismiss(DMWrapperView dmWrapperView) {
        if (popOutAnimation != null) {
            dmWrapperView.startAnimation(popOutAnimation);
        } else {
            dmWrapperView.setVisibility(View.GONE);
        }
    }

    public void setPopInAnimationType(DMConstant.PopAnimationType type) {
        popInAnimation = DMViewUtils.crateTransitionAnimation(true,type);
        if (popInAnimation!=null) {
            popInAnimation.setDuration(300);
        }
    }

    public void setPopOutAnimationType(DMConstant.PopAnimationType type, final DMWrapperView wrapperPicassoView) {
        popOutAnimation = DMViewUtils.crateTransitionAnimation(false,type);
        if (popOutAnimation!=null) {
            popOutAnimation.setDuration(300);
            popOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener belongs to this particular animation instance. After a later
                    // rebuild, popOutAnimation refers to the new instance, so the end of the old
                    // one no longer hides the view.
                    if (popOutAnimation==animation) {
                        if (wrapperPicassoView !=null) {
                            wrapperPicassoView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // identifier must not be null, since equals is called on it.
        if(identifier.equals(hoverViewIdentifier)){
            return this;
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly; only the view item data gets its own copy,
            // while dynamicAgent and both animations stay shared with the source.
            DynamicModuleHoverViewItem dynamicModuleHoverViewItem = (DynamicModuleHoverViewItem)super.clone();
            if (dynamicModuleHoverViewItem.mViewItemData!=null) {
                dynamicModuleHoverViewItem.mViewItemData = (DynamicModuleViewItemData)this.mViewItemData.clone();
            }
            if (dynamicModuleHoverViewItem.hoverViewIdentifier!=null) {
                dynamicModuleHoverViewItem.hoverViewIdentifier = this.hoverViewIdentifier;
            }
            return dynamicModuleHoverViewItem;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Callers receive null if cloning fails.
            return null;
        }
    }
}
