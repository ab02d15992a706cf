package com.dianping.shield.dynamic.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import org.json.JSONObject;

/**
 * View helpers of the dynamic-module cells: the width their list gives them, the page's automatic
 * cell margin, whether a cell's info changed, and the statistics view event of an exposed view.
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
}
