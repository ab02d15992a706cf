package com.dianping.shield.dynamic.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.entity.ViewExtraInfo;
import com.dianping.shield.node.cellnode.NodePath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers of dynamic-module pages: sizes in dp, colours and the values scripts send.
 */
public final class DMUtils {

    /** The height of the page's title bar, in dp. */
    private static final int TITLE_BAR_HEIGHT_DP = 50;

    private DMUtils() {
    }

    /**
     * What a view item's callback is called with: where it stands (section and row, when a path is
     * given), its data and its script context.
     */
    public static JSONObject generateCallbackJson(DynamicModuleViewItemData data, NodePath nodePath) {
        if (data == null) {
            return new JSONObject();
        }
        return DMViewUtils.itemParams(data, nodePath != null ? nodePath.section : -1, nodePath != null ? nodePath.row : -1);
    }

    /** The same, for an exposure: the page's context and where the view was seen add nothing to it. */
    public static JSONObject generateCallbackJson(DynamicModuleViewItemData data, NodePath nodePath, Context context, ViewExtraInfo extraInfo) {
        return generateCallbackJson(data, nodePath);
    }

    public static int dip2pxCut(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dipCut(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density);
    }

    /** The width (dp) left inside the view info's fixed left and right margins. */
    public static int calInputWidthByMargin(int width, JSONObject viewInfo) {
        JSONObject margin = viewInfo == null ? null : viewInfo.optJSONObject("fixedMarginInfo");
        if (margin == null) {
            return width;
        }
        return width - margin.optInt("leftMargin") - margin.optInt("rightMargin");
    }

    /** The height (dp) left inside the view info's fixed top and bottom margins. */
    public static int calInputHeightByMargin(int height, JSONObject viewInfo) {
        JSONObject margin = viewInfo == null ? null : viewInfo.optJSONObject("fixedMarginInfo");
        if (margin == null) {
            return height;
        }
        return height - margin.optInt("topMargin") - margin.optInt("bottomMargin");
    }

    public static int getTitleBarHeight() {
        return TITLE_BAR_HEIGHT_DP;
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** This app is the dp-branded one, so cells take the dp look. */
    public static boolean isDP() {
        return true;
    }

    /** A colour string ("#RRGGBB", "#AARRGGBB" or a name); 0 (clear) for none or a bad one. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * A gradient from {"startColor", "endColor", "orientation"}: orientation 1 runs top to bottom,
     * any other value left to right.
     */
    public static GradientDrawable createGradientDrawable(JSONObject gradientInfo) {
        if (gradientInfo == null) {
            return null;
        }
        GradientDrawable.Orientation orientation = gradientInfo.optInt("orientation") == 1
                ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT;
        return new GradientDrawable(orientation, new int[]{
                parseColor(gradientInfo.optString("startColor")), parseColor(gradientInfo.optString("endColor"))});
    }

    /** The background of a section header or footer gap: a colour string or a gradient object. */
    public static Drawable getHeaderFooterBackgroundColor(JSONObject info, String key) {
        if (info == null || !info.has(key)) {
            return null;
        }
        JSONObject gradient = info.optJSONObject(key);
        if (gradient != null) {
            return createGradientDrawable(gradient);
        }
        return new ColorDrawable(parseColor(info.optString(key)));
    }

    /**
     * The cell type a script's "type" is shown with: a scrolling cell becomes a plain scroll row
     * with the normal scroll style (0), else a pager.
     */
    public static int changeCellType(int type, int scrollStyle) {
        if (type == DMConstant.DynamicModuleCellType.DynamicModuleCellTypeScroll.ordinal()) {
            return scrollStyle == DMConstant.ScrollStyle.Normal.ordinal()
                    ? DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollNormal.ordinal()
                    : DMConstant.DynamicModuleViewCellType.DynamicModuleCellTypeScrollViewPager.ordinal();
        }
        return type;
    }

    /**
     * The module's loading status as its script gives it (1 loading, 2 failed; 0, or anything
     * else, none: the module's content shows).
     */
    public static CellStatus.LoadingStatus changeLoadingStatus(int status) {
        return status == 1 ? CellStatus.LoadingStatus.LOADING
                : status == 2 ? CellStatus.LoadingStatus.FAILED : CellStatus.LoadingStatus.UNKNOWN;
    }

    /** The module's loading-more status as its script gives it, the same codes. */
    public static CellStatus.LoadingMoreStatus changeLoadingMoreStatus(int status) {
        return status == 1 ? CellStatus.LoadingMoreStatus.LOADING
                : status == 2 ? CellStatus.LoadingMoreStatus.FAILED : CellStatus.LoadingMoreStatus.UNKNOWN;
    }

    public static DMConstant.AppearanceType getAppearTypeByScrollDirection(ScrollDirection direction) {
        return direction == ScrollDirection.PAGE_BACK || direction == ScrollDirection.OUT_PAGE_BACK
                ? DMConstant.AppearanceType.PageBack
                : direction != null && direction.name().startsWith("OUT_")
                ? DMConstant.AppearanceType.PageSwitch : DMConstant.AppearanceType.Scroll;
    }

    public static DMConstant.AppearanceType getDisappearTypeByScrollDirection(ScrollDirection direction) {
        return getAppearTypeByScrollDirection(direction);
    }

    /** The "lab" values of a statistics info, for the statistics channel. */
    public static Map<String, Object> getMgeInfoLab(JSONObject mgeInfo) {
        Map<String, Object> lab = new HashMap<String, Object>();
        JSONObject labJson = mgeInfo == null ? null : mgeInfo.optJSONObject("lab");
        if (labJson != null) {
            Iterator<String> keys = labJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                lab.put(key, labJson.opt(key));
            }
        }
        return lab;
    }

    /** An event's parameters as a script sends them (a JSON text); empty for none or bad text. */
    public static JSONObject strToEventParams(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                return new JSONObject(params);
            } catch (JSONException e) {
                // not JSON: no parameters
            }
        }
        return new JSONObject();
    }

    public static List<String> changeJsonArrayToList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** The titles of a tab cell's "tabConfigs". */
    public static List<String> getTabConfigsTitle(JSONObject cellInfo) {
        List<String> titles = new ArrayList<String>();
        JSONArray configs = cellInfo == null ? null : cellInfo.optJSONArray("tabConfigs");
        if (configs != null) {
            for (int i = 0; i < configs.length(); i++) {
                JSONObject config = configs.optJSONObject(i);
                titles.add(config == null ? "" : config.optString("title"));
            }
        }
        return titles;
    }
}
