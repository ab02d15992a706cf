/*
 * Shows one in-app push banner at a time over an Activity's window decor view. showPushView first
 * removes any view tagged VIEW_TAG. It then builds a banner whose class is chosen by parseStyle
 * from the message JSON, and adds it just below the status bar. Every helper re-checks that the
 * activity is non-null and not finishing. The public entry points catch and print any exception,
 * so a failure never propagates to the caller.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class InnerPushManager {
    /**
     * removePushView finds the banner only through this tag, so it only finds views that carry it.
     */
    public static final String VIEW_TAG = "app_inner_push_view";

    /**
     * The field is volatile so the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile InnerPushManager instance = null;

    static {
        com.meituan.android.paladin.b.a("be04fcfcbce8716b6033d13fedb9309e");
    }

    private InnerPushManager(){
    }

    public static InnerPushManager getInstance(){
        if(instance == null){
            synchronized (InnerPushManager.class){
                // This second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if(instance == null){
                    instance = new InnerPushManager();
                }
            }
        }
        return instance;
    }

    /*
     * 显示应用内推送消息
     */
    public void showPushView(final Activity activity, final String message){
        try {
            if(isActivityAlive(activity)) {
                // Removing first means repeated calls replace the current banner instead of
                // stacking a new one on top of it.
                removePushView(activity);
                addPushView(activity, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePushView(final Activity activity){
        try {
            if(isActivityAlive(activity) && getDecorView(activity) != null
                    && findPushView(activity) != null) {
                // findViewWithTag returns the first match, so each call removes at most one tagged
                // view.
                getDecorView(activity).removeView(findPushView(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FrameLayout getDecorView(final Activity activity){
        if(isActivityAlive(activity)){
            // The cast assumes the decor view is a FrameLayout; if it is not, the
            // ClassCastException is caught by the public method that led here.
            return (FrameLayout)activity.getWindow().getDecorView();
        }
        return null;
    }

    private FrameLayout findPushView(final Activity activity){
        if(isActivityAlive(activity) && getDecorView(activity) != null){
            return (FrameLayout)getDecorView(activity).findViewWithTag(VIEW_TAG);
        }
        return null;
    }

    private void addPushView(final Activity activity, final String message){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner is full width with wrapped height, pushed down by the status bar height so it
        // starts just under it; with a height of 0 it sits at the very top.
        params.topMargin = getStatusBarHeight(activity);

        FrameLayout frameLayout = null;
        // parseStyle parses the message JSON on each call, so reaching the second branch parses it
        // twice.
        if(this.parseStyle(message) == PushViewStyle.IM){
            frameLayout = new ImPushView(activity, message);
        } else if(this.parseStyle(message) == PushViewStyle.MESSAGE_CENTER){
            frameLayout = new MessageCenterPushView(activity, message);
        } else {
            frameLayout = new CommonPushView(activity, message);
        }

        frameLayout.setLayoutParams(params);
        if(getDecorView(activity) != null) {
            getDecorView(activity).addView(frameLayout);
        }
    }

    /**
     * Reads extra.module from the message JSON: {"extra":{"module":"430"}} gives MESSAGE_CENTER
     * and "17001" gives IM. Any other module, a missing module or extra object, or data that fails
     * to parse leaves COMMON.
     */
    public PushViewStyle parseStyle(String data){
        PushViewStyle result = PushViewStyle.COMMON;
        try {
            JSONObject obj = new JSONObject(data).getJSONObject("extra");
            String module = obj.optString("module");

            if("17001".equals(module)){
                result = PushViewStyle.IM;
            } else if("430".equals(module)){
                result = PushViewStyle.MESSAGE_CENTER;
            } else {
                result = PushViewStyle.COMMON;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isActivityAlive(Activity activity){
        // Alive here means non-null and not finishing; every helper repeats this check before
        // touching the window.
        return activity != null && !activity.isFinishing();
    }

    /**
     * Get the status bar height
     */
    private static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        // Looks up the platform's status_bar_height dimen; getIdentifier returns 0 when it is
        // absent, which leaves the height at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }
}
