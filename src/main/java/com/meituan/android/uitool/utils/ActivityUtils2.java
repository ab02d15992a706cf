package com.meituan.android.uitool.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The activity the UI tool works on (the app's top screen, never the tool's own), and the window
 * helpers its screens use.
 */
public final class ActivityUtils2 {
    private static final String TOOL_PACKAGE = "com.meituan.android.uitool.";

    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private ActivityUtils2() {
    }

    public static void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    /** The app's top screen: the one the tool last saw while it lives, else the running one the activity thread holds. */
    public static Activity getTopActivity() {
        Activity activity = topActivity.get();
        return activity != null && !isInvalid(activity) ? activity : findRunningActivity();
    }

    /**
     * Before the tool runs it has seen no screen (it follows their lifecycle only once started): the app's
     * screen that is not paused, not the tool's own and not finishing, from the activity thread's records.
     */
    private static Activity findRunningActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (!pausedField.getBoolean(record) && isTrackable(activity) && !isInvalid(activity)) {
                    return activity;
                }
            }
        } catch (Exception e) {
            // no record to read: no screen known
        }
        return null;
    }

    public static Activity getCurrentActivity() {
        Activity activity = topActivity.get();
        return isInvalid(activity) ? null : activity;
    }

    /** The application: the bound one, else the top activity's. */
    public static Application findApplication() {
        Application application = ApplicationSingleton.getInstance();
        if (application == null && topActivity.get() != null) {
            application = topActivity.get().getApplication();
        }
        return application;
    }

    public static Context getAppContext() {
        Application application = findApplication();
        return application == null ? null : application.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isInvalid(Activity activity) {
        return isActivityDestroyed(activity) || isActivityFinished(activity);
    }

    /** One of the tool's own screens. */
    public static boolean isToolActivity(Activity activity) {
        return activity != null && activity.getClass().getName().startsWith(TOOL_PACKAGE);
    }

    /** A screen the tool must not measure or pass touches to: gone, or the tool's own. */
    public static boolean isIgnoredActivity(Activity activity) {
        return isInvalid(activity) || isToolActivity(activity);
    }

    /** A screen the tool follows as the app's top screen. */
    public static boolean isTrackable(Activity activity) {
        return activity != null && !isToolActivity(activity);
    }

    public static int getStatusBarOffset() {
        Context context = getAppContext();
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color == 0 ? Color.TRANSPARENT : color);
    }

    /** The screen's content runs under the status bar. */
    public static void setupWindow(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
