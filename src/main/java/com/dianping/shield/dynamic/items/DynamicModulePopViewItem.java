/*
 * Shows a dynamic view as a popup dialog that is kept on the owning DynamicAgent as dmDialog and
 * shared with later popups. setViewInfo stores the popup config and sizes the content from screen
 * width and window height minus margins, so dynamicAgent must be set first.
 * updateSectionItemAndGetDiffViewItems decides whether the view needs to be computed again. After
 * it is computed, diffViewItemComputeSuccess shows or repaints the dialog and reports exposure
 * once per popup identifier. dismiss closes the dialog and drops it, so the next show builds a new
 * one.
 */
package com.dianping.shield.dynamic.items;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.dynamic.widget.DMDialog;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModulePopViewItem implements IDynamicModuleViewItem, Cloneable {

    private DynamicModuleViewItemData mViewItemData;

    public String popViewIdentifier;

    public DynamicAgent dynamicAgent;

    public JSONObject mPopViewInfo;

    /**
     * Identifier last reported through exposure, used to skip reporting the same popup twice.
     */
    private String exposedPopViewIdentifier;

    public DynamicModulePopViewItem() {
        mViewItemData = new DynamicModuleViewItemData();
    }

    /**
     * Returns this item when it needs computing and an empty list otherwise. Without current input
     * it is returned as-is; with input, it is updated and returned only when the "data" string
     * changed.
     */
    public List<IDynamicModuleViewItem> updateSectionItemAndGetDiffViewItems(JSONObject jsonObject) {
        ArrayList<IDynamicModuleViewItem> result = new ArrayList<IDynamicModuleViewItem>();
        if (mViewItemData.viewInfo == null || jsonObject.optJSONObject("viewInfo") == null) {
            return result;
        }

        if (this.mViewItemData.hasInput()) {
            // Only "data" is compared, so a change limited to other keys such as jsName or context
            // produces no update.
            if (!mViewItemData.viewInfo.optString("data").equals(jsonObject.optJSONObject("viewInfo").optString("data"))) {
                setViewInfo(jsonObject);
                result.add(this);
            }
        } else {
            result.add(this);
        }

        return result;
    }

    public void setViewInfo(JSONObject popViewInfo) {
        // The whole popup config is kept even when viewInfo is missing, because callbacks and
        // animation types are read from it later.
        this.mPopViewInfo = popViewInfo;
        JSONObject viewInfo = popViewInfo.optJSONObject("viewInfo");
        if (viewInfo == null) {
            return;
        }
        mViewItemData.updateViewInfo(viewInfo);
        // Sizes are in dp: the screen width and window display height converted from px, each
        // reduced by the margins in viewInfo.
        mViewItemData.width = DMUtils.calInputWidthByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), ViewUtils.getScreenWidthPixels(dynamicAgent.getContext())), mViewItemData.viewInfo);
        mViewItemData.height = DMUtils.calInputHeightByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getWindowDisplayHeight(dynamicAgent.getContext())), mViewItemData.viewInfo);
    }

    /**
     * Refreshes jsName, data, context and size from the viewInfo already stored, returning
     * unchanged when none is stored.
     */
    public void setViewInfo1(JSONObject popViewInfo) {
        if (mViewItemData.viewInfo == null) {
            return;
        }
        mViewItemData.jsName = mViewItemData.viewInfo.optString("jsName");
        mViewItemData.jsonData = mViewItemData.viewInfo.optString("data");
        mViewItemData.jsContextInject = mViewItemData.viewInfo.optJSONObject("context");
        mViewItemData.width = DMUtils.calInputWidthByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), ViewUtils.getScreenWidthPixels(dynamicAgent.getContext())), mViewItemData.viewInfo);
        mViewItemData.height = DMUtils.calInputHeightByMargin(ViewUtils.px2dip(dynamicAgent.getContext(), DMViewUtils.getWindowDisplayHeight(dynamicAgent.getContext())), mViewItemData.viewInfo);
    }

    @Override
    public void setDynamicViewListenerProvider(DynamicViewListenerProvider itemHost) {
        mViewItemData.setViewItemListener(itemHost);
    }

    @Override
    public void setComputeViewInputListener(ComputeViewInputListener computeViewInputListener) {
        mViewItemData.computeViewInputListener = computeViewInputListener;
    }

    @Override
    public DynamicModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    /**
     * show runs on every call, but exposure is skipped when both identifiers are non-empty and
     * equal, so a popup with an empty identifier is reported each time.
     */
    public void diffViewItemComputeSuccess() {
        show();
        if ((!TextUtils.isEmpty(this.popViewIdentifier) && !TextUtils.isEmpty(this.exposedPopViewIdentifier)
                && this.popViewIdentifier.equals(exposedPopViewIdentifier))) {
            return;
        }
        JSONObject viewInfo = this.mViewItemData.viewInfo;
        JSONObject params = new JSONObject();
        try {
            Object view;
            // A missing "data" becomes an empty object and a null context an empty one, so
            // callbacks always receive both keys.
            if (!viewInfo.has("data")) {
                view = new JSONObject();
            } else {
                view = viewInfo.opt("data");
            }
            params.put("data", view);
            params.put("context", (this.mViewItemData.jsContextInject != null) ? this.mViewItemData.jsContextInject : new JSONObject());
        } catch (JSONException ignored) {

        }
        mViewItemData.exposeItemListener.onItemExpose(this, this.mViewItemData, params);
        this.exposedPopViewIdentifier = this.popViewIdentifier;
    }

    public void show() {
        // The dialog is created once per agent and reused. The tap-mask listener is attached only
        // here and reads this item's config and view data.
        if (this.dynamicAgent.dmDialog == null) {
            this.dynamicAgent.dmDialog = new DMDialog(this.dynamicAgent.getContext());

            this.dynamicAgent.dmDialog.setTapMaskListener(new DMDialog.TapMaskListener() {
                @Override
                public void onClick() {
                    String tapMaskCallback = null;
                    if (mPopViewInfo != null)
                        tapMaskCallback = mPopViewInfo.optString("tapMaskCallback");
                    if (!TextUtils.isEmpty(tapMaskCallback)) {
                        DynamicModuleViewItemData data = getViewItemData();
                        JSONObject viewInfo = data.viewInfo;
                        Object view;
                        JSONObject params = new JSONObject();
                        try {
                            if (!viewInfo.has("data")) {
                                view = new JSONObject();
                            } else {
                                view = viewInfo.opt("data");
                            }
                            params.put("data", view);
                            params.put("context", (data.jsContextInject != null) ? data.jsContextInject : new JSONObject());
                        } catch (JSONException e) {
                        }
                        dynamicAgent.callMethod(tapMaskCallback, params);
                    }
                }
            });
        }

        // Animation types index PopAnimationType by ordinal; a missing key gives 0, the first
        // constant.
        this.dynamicAgent.dmDialog.setPopInAnimationType(DMConstant.PopAnimationType.values()[this.mPopViewInfo.optInt("showAnimationType")]);
        this.dynamicAgent.dmDialog.setPopOutAnimationType(DMConstant.PopAnimationType.values()[this.mPopViewInfo.optInt("dismissAnimationType")]);

        // show and the dismiss listener run only when the dialog is not already open, so a later
        // call on an open dialog only repaints it.
        if (!this.dynamicAgent.dmDialog.isShowing()) {
            this.dynamicAgent.dmDialog.show();
            this.dynamicAgent.dmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dismiss callback name is read when the dialog closes, not when the
                    // listener is set.
                    String dismissCallback = mPopViewInfo.optString("dismissCallback");
                    if (!TextUtils.isEmpty(dismissCallback)) {
                        dynamicAgent.callMethod(dismissCallback);
                    }
                }
            });
        }


        // Margins, content and click handling are applied on every call, so new data repaints a
        // dialog that is already open.
        this.dynamicAgent.dmDialog.setMarginByViewInfo(this.mViewItemData.viewInfo);
        this.dynamicAgent.dmDialog.paintPicassoViewInput(dynamicAgent, this.mViewItemData);
        this.dynamicAgent.dmDialog.setPicassoViewClickListener(this.mViewItemData, this);
    }

    public void dismiss() {
        if (this.dynamicAgent.dmDialog != null) {
            this.dynamicAgent.dmDialog.dismiss();
            // Clearing the agent's reference makes the next show build a new dialog with fresh
            // listeners.
            this.dynamicAgent.dmDialog = null;
        }
    }

    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        // Matches only popViewIdentifier; identifier must be non-null because equals is called on
        // it.
        if (identifier.equals(this.popViewIdentifier)) {
            return this;
        }
        return null;
    }

    @Override
    public Object clone() {
        DynamicModulePopViewItem dynamicModuleViewItem = null;
        try {
            dynamicModuleViewItem = (DynamicModulePopViewItem) super.clone();

            if(dynamicModuleViewItem.mViewItemData != null){
                dynamicModuleViewItem.mViewItemData = (DynamicModuleViewItemData) this.mViewItemData.clone();
            }

            if(dynamicModuleViewItem.popViewIdentifier != null){
                dynamicModuleViewItem.popViewIdentifier = this.popViewIdentifier;
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        return dynamicModuleViewItem;
    }
}
