/*
 * Renders a horizontally scrolling cell of wrapped view items, with optional background, mask and
 * normal and triggered attach views handed to the scroll view's adapter. update compares the
 * incoming item with a clone of the previous one. Background, mask and attach views are repainted
 * only when DMViewUtils reports them as new. The scroll view is reconfigured when the view infos
 * change or when the normal attach item changes. Footer triggers and attach-status changes are
 * sent to the host as named callbacks with JSON payloads.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.dppos.R;
import com.dianping.picassomodule.widget.scroll.OnItemClickListener;
import com.dianping.picassomodule.widget.scroll.ScrollView;
import com.dianping.shield.dynamic.items.DynamicModuleScrollCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMScrollView extends DMBaseMarginView {


    private ScrollView scrollView;
    private DMWrapperView normalAttachView;
    private DMWrapperView triggeredAttachView;
    /**
     * Clone of the last item passed to update; null until the first call, and the baseline for
     * every comparison there.
     */
    private DynamicModuleScrollCellItem currentScrollCellItem;

    private DMWrapperView bgWrapperView;
    private DMWrapperView maskWrapperView;

    public DMScrollView(Context context) {
        this(context, null);
    }

    public DMScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The scroll view and both wrappers must exist in this inflated layout under these ids.
        inflate(context, b.a(R.layout.pm_picasso_scroll_view), this);
        scrollView = findViewById(R.id.scroll);
        scrollView.setFocusable(false);
        bgWrapperView = findViewById(R.id.bg_picasso_view);
        maskWrapperView = findViewById(R.id.mask_picasso_view);
    }

    /**
     * Requires a non-null item. The flags are computed before currentScrollCellItem is
     * overwritten, and the attach views are rebuilt before setAdapter reads them.
     */
    public void update(final DynamicModuleScrollCellItem scrollCellItem) {

        boolean isNewScrollCellItem = isNewScrollView(scrollCellItem);
        boolean isCurrentNewMaskView =
                DMViewUtils.isNewBgMaskView(scrollCellItem.viewItemForMaskView, currentScrollCellItem == null ? null : currentScrollCellItem.viewItemForMaskView);
        boolean isCurrentNewBgView =
                DMViewUtils.isNewBgMaskView(scrollCellItem.viewItemForBackgroundView, currentScrollCellItem == null ? null : currentScrollCellItem.viewItemForBackgroundView);
        boolean isCurrentNewNormalAttachView =
                DMViewUtils.isNewBgMaskView(scrollCellItem.viewItemForNormalAttachView, currentScrollCellItem == null ? null : currentScrollCellItem.viewItemForNormalAttachView);
        // From here on, the new item is the baseline for the next update's comparisons.
        currentScrollCellItem = (DynamicModuleScrollCellItem) scrollCellItem.clone();

        // Margins and the click listener are reapplied every time, but the content is repainted
        // only for a new item.
        if (scrollCellItem.viewItemForBackgroundView != null) {
            bgWrapperView.setMarginByViewInfo(scrollCellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if (isCurrentNewBgView) {
                DynamicModuleViewItemData viewItemData = scrollCellItem.viewItemForBackgroundView.getViewItemData();
                bgWrapperView.paintInput(mHoloAgent, viewItemData);
            }
            DMViewUtils.setMaskBgClickListener(bgWrapperView, scrollCellItem.viewItemForBackgroundView);
        }
        if (scrollCellItem.viewItemForMaskView != null) {
            maskWrapperView.setMarginByViewInfo(scrollCellItem.viewItemForMaskView.getViewItemData().viewInfo);
            if (isCurrentNewMaskView) {
                DynamicModuleViewItemData viewItemData = scrollCellItem.viewItemForMaskView.getViewItemData();
                maskWrapperView.paintInput(mHoloAgent, viewItemData);
            }
            DMViewUtils.setMaskBgClickListener(maskWrapperView, scrollCellItem.viewItemForMaskView);
        }
        if (scrollCellItem.viewItemForNormalAttachView == null) {
            normalAttachView = null;
        }
        // The triggered view is cleared whenever the normal one changes, so the pair is always
        // recreated together below.
        if (scrollCellItem.viewItemForTriggeredAttachView == null || isCurrentNewNormalAttachView) {
            triggeredAttachView = null;
        }
        if (scrollCellItem.viewItemForNormalAttachView != null && isCurrentNewNormalAttachView) {
            normalAttachView = new DMWrapperView(getContext());
            DynamicModuleViewItemData viewItemData = scrollCellItem.viewItemForNormalAttachView.getViewItemData();
            normalAttachView.paintInput(mHoloAgent, viewItemData);
        }
        // A triggered view is built only with a new normal attach view whose viewInfo is not a
        // single button.
        if (scrollCellItem.viewItemForTriggeredAttachView != null && isCurrentNewNormalAttachView && !DMViewUtils.isSingleButton(scrollCellItem.viewItemForNormalAttachView.getViewItemData().viewInfo)) {
            triggeredAttachView = new DMWrapperView(getContext());
            DynamicModuleViewItemData viewItemData = scrollCellItem.viewItemForTriggeredAttachView.getViewItemData();
            triggeredAttachView.paintInput(mHoloAgent, viewItemData);
        }

        // Unlike the pager, a changed normal attach item alone also reconfigures the view, so
        // fresh attach views reach setAdapter even when the viewInfos are unchanged.
        if (isNewScrollCellItem || isCurrentNewNormalAttachView) {
            updateCommon(scrollCellItem);
            // Top and bottom margins become padding, while left and right margins go through
            // setPaddingLeftRight so the scroll content is inset.
            scrollView.setPadding(0, DMUtils.dip2pxCut(getContext(), scrollCellItem.getTopCellMargin()),
                    0, DMUtils.dip2pxCut(getContext(), scrollCellItem.getBottomCellMargin()));
            scrollView.setPaddingLeftRight(ViewUtils.dip2px(getContext(), scrollCellItem.getLeftCellMargin()),
                    ViewUtils.dip2px(getContext(), scrollCellItem.getRightCellMargin()));
            scrollView.setGap(ViewUtils.dip2px(getContext(), scrollCellItem.xGap));
            // The listener holds the item from this update; if that item has no normal attach
            // item, status changes are ignored.
            scrollView.setAttachedStatusChangedListener(new ScrollView.OnAttachedStatusChangedListener() {
                @Override
                public void attachedStatusChanged(boolean current) {
                    if (scrollCellItem.viewItemForNormalAttachView != null) {
                        updateAttachedStatusChanged(scrollCellItem.viewItemForNormalAttachView.getViewItemData(), current);
                    }
                }
            });
            final List<DynamicModuleViewItem> viewItemList = scrollCellItem.viewItemList;
            // A null list leaves the previous adapter and click listener in place; an empty list
            // still installs an adapter with a count of 0.
            if (scrollCellItem.viewItemList != null) {
                scrollView.setAdapter(new ScrollView.ScrollAdapter() {
                    @Override
                    public int getCount() {
                        return viewItemList.size();
                    }

                    @Override
                    public View getView(int position) {
                        DynamicModuleViewItem viewItem = viewItemList.get(position);
                        // Inflated against the scroll view for its layout params without being
                        // attached; the scroll view adds it itself.
                        DMWrapperView wrapperView = (DMWrapperView) LayoutInflater.from(getContext()).inflate(b.a(R.layout.pm_picasso_view_item), scrollView, false);
                        wrapperView.paintInput(mHoloAgent, viewItem.getViewItemData());
                        DMViewUtils.setPicassoViewParentClip(wrapperView, scrollView);
                        return wrapperView;
                    }
                }, normalAttachView, triggeredAttachView);
            }
            if (viewItemList != null) scrollView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View convertView, int position) {
                    // position must index the list captured for this adapter.
                    DynamicModuleViewItem viewItem = viewItemList.get(position);
                    DynamicModuleViewItemData data = viewItem.getViewItemData();
                    JSONObject cellInfo = data.viewInfo;
                    JSONObject params = new JSONObject();
                    // Keys are index, row, section, data and context. A JSONException is
                    // swallowed, so the listener still fires with a partial payload.
                    try {
                        params.put("index", position);
                        params.put("row", row);
                        params.put("section", section);
                        params.put("data", cellInfo.has("data") ? cellInfo.opt("data") : new JSONObject());
                        JSONObject context = data.jsContextInject;
                        params.put("context", context != null ? context : new JSONObject());
                    } catch (JSONException e) {
                    }
                    // Each item must carry a clickItemListener, since it is called without a null
                    // check.
                    viewItem.getViewItemData().clickItemListener.onItemClick(viewItem, data, params);
                }
            });

            // Only set when the key is present, so an update without it keeps the scroll view's
            // current distance.
            if (scrollCellItem.getCellInfo().has("attachTriggerDistance")) {
                scrollView.setAttachTriggerDistance(ViewUtils.dip2px(getContext(), scrollCellItem.getCellInfo().optInt("attachTriggerDistance")));
            }

            scrollView.setOnFooterActionListener(new ScrollView.OnFooterActionListener() {
                @Override
                public void footerAction() {
                    // Re-read on each footer action from the item captured at this update; an
                    // empty name means nothing is called.
                    String callBackName = scrollCellItem.getCellInfo().optString("attachTriggeredCallBack");
                    if (!TextUtils.isEmpty(callBackName)) {
                        callMethod(callBackName, new JSONObject());
                    }
                }
            });
        }
    }


    @Override
    public void onAppear(@NotNull ScrollDirection direction, @Nullable Object viewItem) {
        // The base class is notified first, then the scroll view.
        super.onAppear(direction, viewItem);
        scrollView.onAppear(direction, viewItem);
    }

    @Override
    public void onDisappear(@NotNull ScrollDirection direction, @Nullable Object viewItem) {
        super.onDisappear(direction, viewItem);
        scrollView.onDisappear(direction, viewItem);
    }

    /**
     * Sends {"triggered": true} or {"triggered": false} to the callback named by
     * attachStatusChangedCallback in the attach item's viewInfo.
     */
    public void updateAttachedStatusChanged(DynamicModuleViewItemData viewItemData, boolean triggered) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("triggered", triggered);
        } catch (JSONException e) {
        }
        String name = viewItemData.viewInfo.optString("attachStatusChangedCallback");
        // Nothing is sent when the name is empty or the host agent is not an ICommonHost.
        if (!TextUtils.isEmpty(name) && mHoloAgent instanceof ICommonHost) {
            ICommonHost commonHost = (ICommonHost) mHoloAgent;
            commonHost.callMethod(name, jsonObject);
        }
    }

    @Override
    public void updateViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> processors) {
        // Processors go to the scroll view, which is also the exposed element container.
        scrollView.setViewLocationProcessors(processors);
    }

    @Override
    public ElementContainerCommonInterface getContainerView() {
        return scrollView;
    }

    /**
     * Missing or empty viewInfos returns false, even on the first update. Otherwise the first
     * update, a colCount change, or a difference reported by isNewViewInfos counts as new.
     */
    private boolean isNewScrollView(DynamicModuleScrollCellItem newScrollCellItem) {
        JSONArray newViewInfos = newScrollCellItem.getCellInfo().optJSONArray("viewInfos");
        if (newViewInfos == null || newViewInfos.length() == 0) {
            return false;
        }
        if (currentScrollCellItem == null) {
            return true;
        }
        if (newScrollCellItem.colCount != currentScrollCellItem.colCount) {
            return true;
        }
        JSONArray oldViewInfos =
                currentScrollCellItem.getCellInfo().optJSONArray("viewInfos");
        return DMViewUtils.isNewViewInfos(oldViewInfos, newViewInfos);
    }
}
