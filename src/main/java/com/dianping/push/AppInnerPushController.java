/*
 * Shows an in-app banner for a push message by adding a view near the top of the current
 * activity's window decor view, just below the status bar. One shared instance serves all callers.
 * showAppInnerPush first removes any view carrying the shared push tag. It then picks a view class
 * from the message JSON's extra.module value and adds it. Each public method first checks that the
 * activity is non-null and not finishing, and prints and swallows any exception.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class AppInnerPushController {
    /**
     * Marked volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AppInnerPushController instance = null;

    static {
        b.a("be04fcfcbce8716b6033d13fedb9309e");
    }

    private AppInnerPushController() {}

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from each building an instance.
     */
    public static AppInnerPushController getInstance() {
        if (instance == null) {
            synchronized (AppInnerPushController.class) {
                if (instance == null) {
                    instance = new AppInnerPushController();
                }
            }
        }

        return instance;
    }

    public void showAppInnerPush(Activity activity, String jsonStr) {
        try {
            if (!isActivityValid(activity)) {
                return;
            }

            // Removal comes first, so a new push replaces the earlier tagged banner instead of
            // stacking on top of it.
            removePushView(activity);
            addPushView(activity, jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePushView(Activity activity) {
        try {
            if (!isActivityValid(activity)) {
                return;
            }

            // findDecorView and findPushView are called again here rather than cached, and each
            // call repeats the activity check.
            if (findDecorView(activity) != null && findPushView(activity) != null) {
                findDecorView(activity).removeView(findPushView(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private FrameLayout findDecorView(Activity activity) {
        if (!isActivityValid(activity)) {
            return null;
        }
        // The cast throws if the decor view is not a FrameLayout. Both public callers catch that
        // exception and print it.
        return (FrameLayout)activity.getWindow().getDecorView();
    }

    private FrameLayout findPushView(Activity activity) {
        if (!isActivityValid(activity) || findDecorView(activity) == null) {
            return null;
        }
        // Returns the first descendant carrying the shared tag, or null if none has it. The cast
        // throws if that view is not a FrameLayout.
        return (FrameLayout)findDecorView(activity).findViewWithTag(AppInnerPushStaticVar.APP_INNER_PUSH_VIEW_TAG);
    }

    private void addPushView(Activity activity, String jsonStr) {
        // Full width and content height, pushed down by the status bar height so the banner sits
        // just under the bar.
        FrameLayout.LayoutParams touchViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        touchViewParams.topMargin = getStatusBarHeight(activity);

        FrameLayout pushView = null;

        // getPushViewStyle parses the JSON again on each call. Module "17001" yields ImPushView
        // and "430" yields MessageCenterPushView. Any other module, or input that fails to parse,
        // falls through to CommonPushView.
        if (getPushViewStyle(jsonStr) == PushViewStyle.IM) {
            pushView = new ImPushView(activity, jsonStr);
        } else if (getPushViewStyle(jsonStr) == PushViewStyle.MESSAGE_CENTER) {
            pushView = new MessageCenterPushView(activity, jsonStr);
        } else {
            pushView = new CommonPushView(activity, jsonStr);
        }
        pushView.setLayoutParams(touchViewParams);

        if (findDecorView(activity) != null) {
            findDecorView(activity).addView(pushView);
        }
    }

    /**
     * Reads extra.module as a string. Invalid JSON or a missing extra object throws inside the try
     * and keeps the default COMMON. A missing module becomes an empty string, which also maps to
     * COMMON.
     */
    public PushViewStyle getPushViewStyle(String jsonStr) {
        PushViewStyle style = PushViewStyle.COMMON;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject extraObject = jsonObject.getJSONObject("extra");
            String module = extraObject.optString("module", "");

            if ("17001".equals(module)) {
                style = PushViewStyle.IM;
            } else if ("430".equals(module)) {
                style = PushViewStyle.MESSAGE_CENTER;
            } else {
                style = PushViewStyle.COMMON;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return style;
    }

    private boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension status_bar_height by name. An id of 0 means it was not
        // found, so the height stays 0 and the banner is placed at the very top.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
