/*
 * Rates how fully a page has rendered from its width and height fill percentages. Each method
 * returns 0 when a threshold tier is met, a nonzero code otherwise, and -1 for null input. Each
 * judge call also stores the matched tier in one shared static tag, and buildEventTag later
 * appends it to layout, exit and timeout events, so the tag reflects whichever judge ran last.
 */
package com.meituan.android.fmp;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.fmp.bean.FillRateJudgeBean;
import com.meituan.android.paladin.PaladinResources;

public final class FillRateJudge {

    /**
     * Both judge methods overwrite this on every call, including null input, and buildEventTag
     * reads it.
     */
    private static String rateTag = "unknown";

    static {
        PaladinResources.register("1e2bb4ea4992dea58fffabb0fc44fa99");
    }

    private FillRateJudge() {
    }

    public static int judgeFillRate(FillRateJudgeBean bean) {
        int errorCode = 2;
        if (bean == null) {
            rateTag = "unknown";
            return -1;
        }
        final int widthFillRate = bean.widthFillRate;
        final int heightFillRate = bean.heightFillRate;
        final int fillWeight = bean.fillWeight;
        Log.d("fmp_fill_rate", widthFillRate + " " + heightFillRate);
        // Tiers are checked from strictest down. For example, width 65 and height 85 fails the
        // first tier and passes the second, which then needs fillWeight above 2 to return 0;
        // otherwise it returns 1, and below both tiers it returns 2.
        if (widthFillRate >= 60 && heightFillRate >= 90) {
            errorCode = 0;
            rateTag = "90_60";
        } else if (widthFillRate >= 60 && heightFillRate >= 80) {
            if (fillWeight > 2) {
                errorCode = 0;
                rateTag = "80_60";
            } else {
                errorCode = 1;
                rateTag = "unknown";
            }
        } else {
            rateTag = "unknown";
        }
        return errorCode;
    }

    public static int judgeLayoutFillRate(FillRateJudgeBean bean) {
        int errorCode = 2;
        if (bean == null) {
            rateTag = "unknown";
            return -1;
        }
        final int widthFillRate = bean.widthFillRate;
        final int heightFillRate = bean.heightFillRate;
        final long lastLayoutTime = bean.lastLayoutTime;
        final int layoutCount = bean.layoutCount;
        // Each tier pairs lower fill thresholds with a longer quiet time since the last layout,
        // and a lastLayoutTime of 0 fails every tier. The two weakest tiers split on layoutCount:
        // a single layout waits 3 s, while more than one waits 5 s. For example, 55/60 fill laid
        // out 2.5 s ago fails the first tier on height and matches 50_50. A miss returns 2, never
        // 1.
        if (widthFillRate >= 50 && heightFillRate >= 70 &&
                lastLayoutTime != 0 && System.currentTimeMillis() - lastLayoutTime > 1000) {
            errorCode = 0;
            rateTag = "70_50";
        } else if (widthFillRate >= 50 && heightFillRate >= 50 &&
                lastLayoutTime != 0 && System.currentTimeMillis() - lastLayoutTime > 2000) {
            errorCode = 0;
            rateTag = "50_50";
        } else if (widthFillRate >= 33 && heightFillRate >= 10 &&
                lastLayoutTime != 0 && System.currentTimeMillis() - lastLayoutTime > 3000 && layoutCount == 1) {
            errorCode = 0;
            rateTag = "33_10";
        } else if (widthFillRate >= 33 && heightFillRate >= 5 &&
                lastLayoutTime != 0 && System.currentTimeMillis() - lastLayoutTime > 5000 && layoutCount > 1) {
            errorCode = 0;
            rateTag = "33_5";
        } else {
            rateTag = "unknown";
        }
        return errorCode;
    }

    public static String buildEventTag(String event) {
        if (TextUtils.isEmpty(event)) {
            return "unknown";
        }
        // Touch and focus events carry no tier, and unrecognised names collapse to unknown.
        switch (event) {
            case "layout":
            case "page_exit":
            case "timeout":
                return String.format("%s:%s", event, rateTag);
            case "touch":
            case "edit_text_focus":
                return event;
            default:
                return "unknown";
        }
    }
}
