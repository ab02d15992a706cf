package com.dianping.shield.dynamic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.views.DMWrapperView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View helpers of the dynamic-module cells: the width their list gives them, the page's automatic
 * cell margin, whether a cell's info changed, and the statistics view event of an exposed view;
 * the background, mask and attach views of container cells (made again when their info changes,
 * their taps and exposure told to the module), the clipping of painted views and the animations
 * of pop and hover views.
 */
public class DMViewUtils {

    /** The automatic left and right cell margin of a page (dp), taken by cells with "autoMargin". */
    private static final int AUTO_CELL_MARGIN = 15;

    public static int getAutoLeftMargin(HoloAgent agent) {
        return AUTO_CELL_MARGIN;
    }

    public static int getAutoRightMargin(HoloAgent agent) {
        return AUTO_CELL_MARGIN;
    }

    /** The width (px) of the list the agent's cells lie in: its page's view, or the screen before the page is laid out. */
    public static int getRecyclerWidth(HoloAgent agent) {
        Fragment fragment = agent.getHostFragment();
        View view = fragment != null ? fragment.getView() : null;
        if (view != null && view.getWidth() > 0) {
            return view.getWidth();
        }
        return ViewUtils.getScreenWidthPixels(agent.getContext());
    }

    /** Whether the cell info given differs from the cell's current one, so the cell must be computed again. */
    public static boolean isNewCell(JSONObject currentInfo, JSONObject newInfo) {
        if (currentInfo == null || newInfo == null) {
            return currentInfo != newInfo;
        }
        return !currentInfo.toString().equals(newInfo.toString());
    }

    /**
     * Writes the statistics view event of an exposed view from its "viewMgeInfo" (category, bid,
     * cid and lab); without one nothing is written.
     */
    public static void exposeView(JSONObject viewMgeInfo, Activity activity) {
        if (viewMgeInfo == null) {
            return;
        }
        Statistics.getChannel(viewMgeInfo.optString("category")).writeModelView(
                AppUtil.generatePageInfoKey(activity),
                viewMgeInfo.optString("bid"),
                DMUtils.getMgeInfoLab(viewMgeInfo),
                viewMgeInfo.optString("cid"));
    }

    /**
     * Whether one view item serves a button in both its states: a view that keeps its own state (a
     * VC, imported or MRN view) repaints its selection itself, while a plain Picasso view only paints
     * its data, so it needs one view item per state (with "selected" told in its context).
     */
    public static boolean isSingleButton(JSONObject viewInfo) {
        return viewInfo != null && viewInfo.optInt("viewType") != DMConstant.DynamicModuleViewType.PicassoView.ordinal();
    }

    /** The width (px) of the agent's page: its view, or the screen before the page is laid out. */
    public static int getPageContainerWidth(HoloAgent agent) {
        return getRecyclerWidth(agent);
    }

    /** The height (px) of the agent's page: its view, or the window before the page is laid out. */
    public static int getPageContainerHeight(HoloAgent agent) {
        Fragment fragment = agent.getHostFragment();
        View view = fragment != null ? fragment.getView() : null;
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        return getWindowDisplayHeight(agent.getContext());
    }

    /** The width (px) of a module page's container: its root view, or the screen before it is laid out. */
    public static int getRecyclerWidth(CommonPageContainer container) {
        View view = container != null ? container.getPageContainerRootLayout() : null;
        if (view != null && view.getWidth() > 0) {
            return view.getWidth();
        }
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics().widthPixels;
    }

    /** The height (px) of a module page's container: its root view, or the window before it is laid out. */
    public static int getPageContainerHeight(CommonPageContainer container) {
        View view = container != null ? container.getPageContainerRootLayout() : null;
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics().heightPixels;
    }

    /** The height (px) of the window's display. */
    public static int getWindowDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whether a view item must be made again for the view info given: there is none yet, it has no
     * computed input, or its view info changed.
     */
    public static boolean checkNeedRecreateViewItem(DynamicModuleViewItem viewItem, JSONObject viewInfo) {
        return viewItem == null || !viewItem.getViewItemData().hasInput()
                || isNewCell(viewItem.getViewItemData().viewInfo, viewInfo);
    }

    /**
     * The new view item of a cell's background, mask or attach view, when its view info is given
     * and differs from the current item's; null when the current item stays.
     */
    public static DynamicModuleViewItem computeDiffAttachedView(HoloAgent agent, JSONObject viewInfo, DynamicModuleViewItem currentViewItem) {
        if (viewInfo == null || !checkNeedRecreateViewItem(currentViewItem, viewInfo)) {
            return null;
        }
        DynamicModuleViewItem viewItem = new DynamicModuleViewItem();
        viewItem.getViewItemData().updateViewInfo(viewInfo);
        viewItem.getViewItemData().width = ViewUtils.px2dip(agent.getContext(), getRecyclerWidth(agent));
        return viewItem;
    }

    /** Whether a container's view infos changed (in number or in any one of them). */
    public static boolean isNewViewInfos(JSONArray oldViewInfos, JSONArray newViewInfos) {
        if (oldViewInfos == null || newViewInfos == null) {
            return oldViewInfos != newViewInfos;
        }
        if (oldViewInfos.length() != newViewInfos.length()) {
            return true;
        }
        for (int i = 0; i < newViewInfos.length(); i++) {
            if (isNewCell(oldViewInfos.optJSONObject(i), newViewInfos.optJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a background or mask view must be painted again: there is one, and it was not painted
     * before (its input or view info differs from the one painted last).
     */
    public static boolean isNewBgMaskView(DynamicModuleViewItem viewItem, DynamicModuleViewItem paintedViewItem) {
        if (viewItem == null) {
            return false;
        }
        if (paintedViewItem == null) {
            return true;
        }
        DynamicModuleViewItemData data = viewItem.getViewItemData();
        DynamicModuleViewItemData painted = paintedViewItem.getViewItemData();
        return data.viewData != painted.viewData || isNewCell(painted.viewInfo, data.viewInfo);
    }

    /** A tap on a background or mask view tells its module's click listener, with its data and context. */
    public static void setMaskBgClickListener(DMWrapperView wrapperView, final DynamicModuleViewItem viewItem) {
        if (wrapperView == null || viewItem == null) {
            return;
        }
        View view = wrapperView.dynamicInnerView(viewItem.getViewItemData());
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicModuleViewItemData data = viewItem.getViewItemData();
                if (data.clickItemListener != null) {
                    data.clickItemListener.onItemClick(viewItem, data, itemParams(data, -1, -1));
                }
            }
        });
    }

    /**
     * A cell's background or mask view is exposed with its cell: its module's expose listener is
     * told (with section, row, data and context) and its statistics view event written.
     */
    public static void exposeBgMaskView(DynamicModuleViewItem viewItem, int section, int row, Context context) {
        if (viewItem == null) {
            return;
        }
        DynamicModuleViewItemData data = viewItem.getViewItemData();
        if (data.exposeItemListener != null) {
            data.exposeItemListener.onItemExpose(viewItem, data, itemParams(data, section, row));
        }
        if (data.viewInfo != null && context instanceof Activity) {
            exposeView(data.viewInfo.optJSONObject("viewMgeInfo"), (Activity) context);
        }
    }

    static JSONObject itemParams(DynamicModuleViewItemData data, int section, int row) {
        JSONObject params = new JSONObject();
        try {
            if (section >= 0) {
                params.put("section", section);
                params.put("row", row);
            }
            JSONObject viewInfo = data.viewInfo;
            params.put("data", viewInfo != null && viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
            params.put("context", data.jsContextInject != null ? data.jsContextInject : new JSONObject());
        } catch (JSONException e) {
        }
        return params;
    }

    /** A view takes taps when its info lets the user interact and names a callback or a page to open. */
    public static boolean needClick(JSONObject viewInfo) {
        return viewInfo != null && viewInfo.optBoolean("userInteractionEnabled", false)
                && (!TextUtils.isEmpty(viewInfo.optString("didSelectCallback")) || !TextUtils.isEmpty(viewInfo.optString("jumpUrl")));
    }

    /** An item counts its exposures when its info names an expose callback or a statistics view event. */
    public static boolean needExpose(JSONObject info) {
        return info != null && (!TextUtils.isEmpty(info.optString("exposeCallback")) || info.optJSONObject("viewMgeInfo") != null);
    }

    /** A painted view that draws outside its wrapper (the wrapper clips nothing) is not cut by the wrapper's parent. */
    public static void setPicassoViewParentClip(DMWrapperView wrapperView) {
        setPicassoViewParentClip(wrapperView, wrapperView.getParent() instanceof ViewGroup ? (ViewGroup) wrapperView.getParent() : null);
    }

    /** As above, for the container (grid, pager, scroll, tab) the wrapper lies in. */
    public static void setPicassoViewParentClip(DMWrapperView wrapperView, ViewGroup container) {
        if (wrapperView.isClipChildren() || container == null) {
            return;
        }
        container.setClipChildren(false);
        container.setClipToPadding(false);
    }

    /**
     * The animation a pop or hover view comes in (or goes out) with: a fade, or a slide from (to) the
     * side named; null for none.
     */
    public static Animation crateTransitionAnimation(boolean in, DMConstant.PopAnimationType type) {
        if (type == null) {
            return null;
        }
        float from = in ? 1f : 0f;
        float to = in ? 0f : 1f;
        switch (type) {
            case Fade:
                return new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f);
            case FromBottom:
                return slide(0, 0, from, to);
            case FromTop:
                return slide(0, 0, -from, -to);
            case FromLeft:
                return slide(-from, -to, 0, 0);
            case FromRight:
                return slide(from, to, 0, 0);
            default:
                return null;
        }
    }

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    /** The view items of one view type (those an engine's compute processor computes). */
    public static List<IDynamicModuleViewItem> filterViewItemByViewType(List<IDynamicModuleViewItem> viewItems, DMConstant.DynamicModuleViewType type) {
        List<IDynamicModuleViewItem> result = new ArrayList<>();
        for (IDynamicModuleViewItem viewItem : viewItems) {
            if (viewItem != null && viewItem.getViewItemData().viewType == type.ordinal()) {
                result.add(viewItem);
            }
        }
        return result;
    }
}
