/*
 * Shows a toast when the JS bridge asks for one. exec reads "params" and checks that showType is a
 * non-negative number and that a "data" object exists, answering with an error message if either
 * check fails. Otherwise parseJsParams turns the gravity text and the margins into values, picks
 * one ToastUtil call by showType, and then exec reports success. The showType code decides whether
 * top anchoring, gravity and margins are used.
 */
package com.meituan.android.mrn.module.jshandler;

import android.view.Gravity;

import com.meituan.android.mrn.module.utils.ToastUtil;
import com.meituan.android.paladin.Paladin;

import org.json.JSONObject;

/**
 * <pre>
 * {
 *     "params": {
 *         "showType": 0,
 *         "data": {
 *             "left": 0,
 *             "message": "I'm a toast",
 *             "right": 0,
 *             "viewId": 0,
 *             "bottom": 0,
 *             "gravity": "CENTER",
 *             "duration": 10,
 *             "top": 0
 *         }
 *     }
 * }
 * </pre>
 */
public class MRNToastJsHandler extends MRNBaseJsHandler {

    public static final String KEY = "MRN.toast";

    /**
     * These are the showType codes read from params. The TOP variants also pass viewId, and the
     * MARGIN variants also pass the four margins.
     */
    private static final int DEFAULT = 0;
    private static final int TOP = 1;
    private static final int TOP_WITH_GRAVITY = 2;
    private static final int WITH_GRAVITY = 3;
    private static final int TOP_WITH_GRAVITY_AND_MARGIN = 4;
    private static final int WITH_GRAVITY_AND_MARGIN = 5;

    public static final String GRAVITY_BOTTOM = "BOTTOM";
    public static final String GRAVITY_CENTER = "CENTER";
    public static final String GRAVITY_TOP = "TOP";

    static {
        Paladin.record("e79ca66e6d830a859048610bb9b8688e");
    }

    @Override
    public String getSignature() {
        return "kRvYsScUa9KR4PCjFNq3NyyrqHz/pW5fwNK5JOVh4bsy/+l7mPDr++XBGf05qzy+JHK133bnWkl2DlbCFcjDQQ==";
    }

    @Override
    public void exec() {
        JSONObject jsonObject = getParamJSONObject();
        if (jsonObject == null) {
            jsCallbackErrorMsg("MRNToastJsHandler: params should not null");
            return;
        }
        // A missing or non-numeric showType becomes -1, so it fails the check below. Values above
        // 5 pass the check and fall through to the plain toast.
        int showType = jsonObject.optInt("showType", -1);
        JSONObject dataObj = jsonObject.optJSONObject(DATA);
        if (showType < 0) {
            jsCallbackErrorMsg("toast showType should not empty");
        } else if (dataObj != null) {
            parseJsParams(dataObj, showType);
            jsCallback();
        } else {
            jsCallbackErrorMsg("data should not null");
        }

    }

    private void parseJsParams(JSONObject dataObj, int showType) {
        String content = dataObj.optString("message");
        String gravity = dataObj.optString("gravity");
        // Missing or unknown gravity text keeps CENTER, so the "CENTER" branch only restates the
        // default. For example, "TOP" gives TOP | CENTER_HORIZONTAL.
        int grav = Gravity.CENTER;
        if (GRAVITY_TOP.equals(gravity)) {
            grav = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (GRAVITY_BOTTOM.equals(gravity)) {
            grav = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (GRAVITY_CENTER.equals(gravity)) {
            grav = Gravity.CENTER;
        }

        // Missing margins, viewId and duration all read as 0, because optInt returns 0 when a key
        // is absent.
        int left = dataObj.optInt("left");
        int top = dataObj.optInt("top");
        int right = dataObj.optInt("right");
        int bottom = dataObj.optInt("bottom");
        int viewId = dataObj.optInt("viewId");
        int duration = dataObj.optInt("duration");

        // Codes 0 to 5 decide which of grav, the margins and viewId are passed. For example, 4
        // passes all of them, while 1 passes only viewId.
        switch (showType) {
            case DEFAULT:
                ToastUtil.show(getCurrentActivity(), content, duration);
                break;
            case TOP:
                //top
                ToastUtil.showTop(getCurrentActivity(), content, duration, viewId);
                break;
            case TOP_WITH_GRAVITY:
                //top & Gravity
                ToastUtil.showTopWithGravity(getCurrentActivity(), content, duration, grav, viewId);
                break;
            case WITH_GRAVITY:
                //Gravity
                ToastUtil.showWithGravity(getCurrentActivity(), content, duration, grav);
                break;
            case TOP_WITH_GRAVITY_AND_MARGIN:
                //top & Gravity & Margin
                ToastUtil.showTopWithGravityAndMargin(getCurrentActivity(), content, duration, grav, left, top, right, bottom, viewId);
                break;
            case WITH_GRAVITY_AND_MARGIN:
                //Gravity & Margin
                ToastUtil.showWithGravityAndMargin(getCurrentActivity(), content, duration, grav, left, top, right, bottom);
                break;
            // A showType above 5 shows the same plain toast as 0. Negative values never reach this
            // point, because exec rejects them first.
            default:
                ToastUtil.show(getCurrentActivity(), content, duration);
                break;
        }

    }

}
