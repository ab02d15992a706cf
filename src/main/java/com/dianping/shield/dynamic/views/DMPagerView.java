/*
 * Renders a paged cell as a pager of wrapped view items, with optional background, mask and two
 * attach views that the pager uses as its bouncy views. Each call to update compares the incoming
 * cell item with a clone of the previous one. Background, mask and attach views are repainted only
 * when DMViewUtils reports them as new. The pager is rebuilt only when isNewPagerView says so;
 * otherwise it is relaid out and moved to a changed currentIndex. Page changes and bounce-backs
 * are forwarded as named script callbacks through callMethod, and appear, disappear and location
 * events are passed on to the pager.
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
import com.dianping.picassomodule.widget.scroll.PagerView;
import com.dianping.picassomodule.widget.scroll.ViewProvider;
import com.dianping.shield.dynamic.items.DynamicModulePagerCellItem;
import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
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

public class DMPagerView extends DMBaseMarginView {

    private PagerView pagerView;
    /**
     * Normal and triggered attach views are recreated in update only when the normal attach item
     * changes, and otherwise carry over between updates; they reach the pager only through the
     * builder on a rebuild.
     */
    private DMWrapperView normalAttachView;
    private DMWrapperView triggeredAttachView;
    /**
     * Clone of the item from the last update, used as the baseline for every change check in
     * update; null until the first update.
     */
    private DynamicModulePagerCellItem currentPagerCellItem;

    private DMWrapperView bgWrapperView;
    private DMWrapperView maskWrapperView;

    public DMPagerView(Context context) {
        this(context, null);
    }

    public DMPagerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The pager and the background and mask wrappers are all looked up from this inflated
        // layout, so the layout must define those ids.
        inflate(context, b.a(R.layout.pm_picasso_pager_view), this);
        pagerView = findViewById(R.id.pager);
        bgWrapperView = findViewById(R.id.bg_picasso_view);
        maskWrapperView = findViewById(R.id.mask_picasso_view);
        setClipChildren(false);
    }

    /**
     * Requires a non-null item. Change detection must run before currentPagerCellItem is replaced,
     * and the attach views must be rebuilt before the builder reads them.
     */
    public void update(final DynamicModulePagerCellItem pagerCellItem) {

        // All four comparisons read the previous item, so they are computed before the baseline is
        // overwritten below.
        boolean isNewPagerView = isNewPagerView(pagerCellItem);
        boolean isCurrentNewMaskView =
                DMViewUtils.isNewBgMaskView(pagerCellItem.viewItemForMaskView, currentPagerCellItem == null ? null : currentPagerCellItem.viewItemForMaskView);
        boolean isCurrentNewBgView =
                DMViewUtils.isNewBgMaskView(pagerCellItem.viewItemForBackgroundView, currentPagerCellItem == null ? null : currentPagerCellItem.viewItemForBackgroundView);
        boolean isCurrentNewNormalAttachView =
                DMViewUtils.isNewBgMaskView(pagerCellItem.viewItemForNormalAttachView, currentPagerCellItem == null ? null : currentPagerCellItem.viewItemForNormalAttachView);
        // Stays false on the first update, when the builder's initPosition sets the starting page
        // instead.
        boolean needUpdateIndex = false;
        if (currentPagerCellItem != null) {
            if (pagerCellItem.currentIndex != currentPagerCellItem.currentIndex) {
                needUpdateIndex = true;
            }
        }
        // From here on, the new item is the baseline for the next update's comparisons.
        currentPagerCellItem = (DynamicModulePagerCellItem) pagerCellItem.clone();

        // Margins and the click listener are applied on every update, but the content is repainted
        // only when the item differs from the previous one.
        if (pagerCellItem.viewItemForBackgroundView != null) {
            bgWrapperView.setMarginByViewInfo(pagerCellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if (isCurrentNewBgView) {
                DynamicModuleViewItemData viewItemData = pagerCellItem.viewItemForBackgroundView.getViewItemData();
                bgWrapperView.paintInput(mHoloAgent, viewItemData);
            }
            DMViewUtils.setMaskBgClickListener(bgWrapperView, pagerCellItem.viewItemForBackgroundView);
        }
        if (pagerCellItem.viewItemForMaskView != null) {
            maskWrapperView.setMarginByViewInfo(pagerCellItem.viewItemForMaskView.getViewItemData().viewInfo);
            if (isCurrentNewMaskView) {
                DynamicModuleViewItemData viewItemData = pagerCellItem.viewItemForMaskView.getViewItemData();
                maskWrapperView.paintInput(mHoloAgent, viewItemData);
            }
            DMViewUtils.setMaskBgClickListener(maskWrapperView, pagerCellItem.viewItemForMaskView);
        }
        // An absent normal attach item drops the old view, so a later rebuild passes null to
        // bouncyView.
        if (pagerCellItem.viewItemForNormalAttachView == null) {
            normalAttachView = null;
        }
        // The triggered view is dropped whenever the normal one changes, so the two are only ever
        // rebuilt together below.
        if (pagerCellItem.viewItemForTriggeredAttachView == null || isCurrentNewNormalAttachView) {
            triggeredAttachView = null;
        }
        if (pagerCellItem.viewItemForNormalAttachView != null && isCurrentNewNormalAttachView) {
            normalAttachView = new DMWrapperView(getContext());
            DynamicModuleViewItemData viewItemData = pagerCellItem.viewItemForNormalAttachView.getViewItemData();
            normalAttachView.paintInput(mHoloAgent, viewItemData);
        }
        // A triggered view is created only alongside a freshly built normal view whose viewInfo is
        // not a single button.
        if (pagerCellItem.viewItemForTriggeredAttachView != null && isCurrentNewNormalAttachView && !DMViewUtils.isSingleButton(pagerCellItem.viewItemForNormalAttachView.getViewItemData().viewInfo)) {
            triggeredAttachView = new DMWrapperView(getContext());
            DynamicModuleViewItemData viewItemData = pagerCellItem.viewItemForTriggeredAttachView.getViewItemData();
            triggeredAttachView.paintInput(mHoloAgent, viewItemData);
        }
        if (isNewPagerView) {
            // Read once per rebuild. optString yields an empty string when the key is missing, and
            // pageSelected then skips the call.
            final String pageChangedCallback = pagerCellItem.getCellInfo().optString("pageChangedCallBack");
            updateCommon(pagerCellItem);
            // Top and bottom margins become pager padding here, while left and right margins go
            // into the builder's pagerPadding.
            pagerView.setPadding(0, DMUtils.dip2pxCut(getContext(), pagerCellItem.getTopCellMargin()),
                    0, DMUtils.dip2pxCut(getContext(), pagerCellItem.getBottomCellMargin()));

            pagerView.setGap(ViewUtils.dip2px(getContext(), pagerCellItem.xGap),
                    ViewUtils.dip2px(getContext(), pagerCellItem.yGap));
            final List<DynamicModuleViewItem> viewItemList = pagerCellItem.viewItemList;
            // With an empty or null list the whole view is hidden and no builder is set, though
            // the listeners below are still installed.
            if (pagerCellItem.viewItemList != null && pagerCellItem.viewItemList.size() > 0) {
                setVisibility(VISIBLE);
                // triggerDistance comes from optInt, so a missing attachTriggerDistance gives 0
                // px.
                pagerView.setBuilder(new PagerView.Builder().isLoop(pagerCellItem.isLoop)
                        .isVertical(pagerCellItem.isVertical)
                        .arrangement(pagerCellItem.rowCount, pagerCellItem.colCount)
                        .bouncyView(normalAttachView, triggeredAttachView)
                        .initPosition(pagerCellItem.currentIndex)
                        .triggerDistance(ViewUtils.dip2px(getContext(), pagerCellItem.getCellInfo().optInt("attachTriggerDistance")))
                        .pagerPadding(ViewUtils.dip2px(getContext(), pagerCellItem.getLeftCellMargin()), 0,
                                ViewUtils.dip2px(getContext(), pagerCellItem.getRightCellMargin()), 0)
                        .setGallery(pagerCellItem.isGallery, ViewUtils.dip2px(getContext(), pagerCellItem.galleryGap))
                        .viewProvider(new ViewProvider() {
                            @Override
                            public int getCount() {
                                // Counts the list captured at this rebuild; later items take
                                // effect only after another rebuild.
                                return viewItemList.size();
                            }

                            @Override
                            public View getView(int position) {
                                DynamicModuleViewItem viewItem = viewItemList.get(position);
                                // Inflating with the pager as parent but attachToRoot false gives
                                // the pager's layout params without adding the view; the pager
                                // decides where it goes.
                                DMWrapperView wrapperView = (DMWrapperView) LayoutInflater.from(getContext()).inflate(b.a(R.layout.pm_picasso_view_item), pagerView, false);
                                wrapperView.paintInput(mHoloAgent, viewItem.getViewItemData());
                                DMViewUtils.setPicassoViewParentClip(wrapperView, pagerView);
                                return wrapperView;
                            }
                        }));
            } else {
                setVisibility(GONE);
            }
            pagerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View convertView, int position) {
                    // position indexes the same captured list as the provider, so it must be in
                    // range for viewItemList.
                    DynamicModuleViewItem viewItem = viewItemList.get(position);
                    DynamicModuleViewItemData data = viewItem.getViewItemData();
                    JSONObject cellInfo = data.viewInfo;
                    JSONObject params = new JSONObject();
                    try {
                        // The payload holds index, row, section, data and context. If a put
                        // throws, the listener still runs with whatever keys were already added.
                        params.put("index", position);
                        params.put("row", row);
                        params.put("section", section);
                        // A viewInfo without data sends an empty object rather than omitting the
                        // key.
                        params.put("data", cellInfo.has("data") ? cellInfo.opt("data") : new JSONObject());
                        JSONObject context = data.jsContextInject;
                        params.put("context", context != null ? context : new JSONObject());
                    } catch (JSONException e) {
                    }
                    // Every item is expected to carry a clickItemListener, since it is called here
                    // without a null check.
                    viewItem.getViewItemData().clickItemListener.onItemClick(viewItem, data, params);
                }
            });
            pagerView.setOnPageSelectedListener(new PagerView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int position) {
                    // The callback name was fixed at rebuild time, not re-read from the current
                    // item.
                    pageSelected(pageChangedCallback, position);
                }
            });
            pagerView.setOnBouncyBackListener(new PagerView.OnBouncyBackListener() {
                @Override
                public void onBouncyBack() {
                    // Reads from the item captured at this rebuild, so an empty or missing
                    // attachTriggeredCallBack sends nothing.
                    String callBackName = pagerCellItem.getCellInfo().optString("attachTriggeredCallBack");
                    if (!TextUtils.isEmpty(callBackName)) {
                        callMethod(callBackName, new JSONObject());
                    }
                }
            });
            // A zero interval turns off any auto-play state set earlier.
            pagerView.setAutoPlay(pagerCellItem.autoLoopInterval != 0, pagerCellItem.autoLoopInterval);
            pagerView.setUserScrollEnabled(pagerCellItem.scrollEnabled);
        } else {
            // No rebuild happens here. The layout refresh is posted to run after the current
            // message, and the page moves only if currentIndex changed.
            post(new Runnable() {
                @Override
                public void run() {
                    pagerView.relayout();
                }
            });
            if (needUpdateIndex) {
                pagerView.setCurrentItem(pagerCellItem.currentIndex);
            }
        }
    }

    /**
     * Example: selecting position 2 of a 5-page pager calls the callback with
     * {"current":2,"total":5}.
     */
    private void pageSelected(String callbackName, int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current", position);
            jsonObject.put("total", pagerView.getPageCount());
        } catch (JSONException e) {
        }
        // The payload is built even when no callback is named; an empty name means no call is
        // made.
        if (!TextUtils.isEmpty(callbackName)) {
            callMethod(callbackName, jsonObject);
        }
    }

    /**
     * Missing or empty viewInfos returns false, even on the first update, so no builder is ever
     * set for that item. Otherwise the first update, a colCount change, or a difference reported
     * by isNewViewInfos forces a rebuild. rowCount and the other flags are not compared.
     */
    private boolean isNewPagerView(DynamicModulePagerCellItem newPagerCellItem) {
        JSONArray newViewInfos = newPagerCellItem.getCellInfo().optJSONArray("viewInfos");
        if (newViewInfos == null || newViewInfos.length() == 0) {
            return false;
        }
        if (currentPagerCellItem == null) {
            return true;
        }
        if (newPagerCellItem.colCount != currentPagerCellItem.colCount) {
            return true;
        }
        JSONArray oldViewInfos = currentPagerCellItem.getCellInfo().optJSONArray("viewInfos");
        return DMViewUtils.isNewViewInfos(oldViewInfos, newViewInfos);
    }


    @Override
    public void onAppear(@NotNull ScrollDirection direction, @Nullable Object viewItem) {
        // The base class is notified first, then the pager receives the same direction and item.
        super.onAppear(direction, viewItem);
        pagerView.onAppear(direction, viewItem);
    }

    @Override
    public void onDisappear(@NotNull ScrollDirection direction, @Nullable Object viewItem) {
        super.onDisappear(direction, viewItem);
        pagerView.onDisappear(direction, viewItem);
    }

    @Override
    public void updateViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> viewLocationChangeProcessor) {
        // Location processors go straight to the pager, which is also the exposed element
        // container.
        pagerView.setViewLocationProcessors(viewLocationChangeProcessor);
    }

    @Override
    public ElementContainerCommonInterface getContainerView() {
        return pagerView;
    }
}
