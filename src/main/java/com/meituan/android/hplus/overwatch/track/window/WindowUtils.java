/*
 * Caches the screen size and reads the process's window list through the window manager's private
 * fields. updateScreenSize stores the display's pixel dimensions for the two getters, which return
 * 0 until it has succeeded. collectWindowInfos chooses the field layout by API level.
 * buildWindowInfos pairs each root's view with the params at the same index, keeping only views
 * that are shown.
 */
package com.meituan.android.hplus.overwatch.track.window;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.meituan.android.hplus.overwatch.track.util.ReflectUtil2;

import java.util.ArrayList;
import java.util.List;

public final class WindowUtils {
    static {
        com.meituan.android.paladin.b.a("94bf19544534094da00abfc9ac6341a3");
    }

    private static int screenHeight = 0;

    private static int screenWidth = 0;

    private WindowUtils() {
    }

    public static void updateScreenSize(Context context) {
        if (context == null) {
            return;
        }
        try {
            DisplayMetrics dm = null;
            dm = context.getResources().getDisplayMetrics();
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    // Reads the root views and their layout params from the window manager's private fields
    public static List<WindowInfo> collectWindowInfos(Activity activity) {
        try {
            activity.getWindowManager();
            Object wmgService;
            // Up to API 16 the activity's window manager holds the global store in mWindowManager,
            // and later versions keep it in mGlobal. mRoots and mParams are then read from that
            // object.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                wmgService = ReflectUtil2.getFieldValue("mWindowManager", activity.getWindowManager());
            } else {
                wmgService = ReflectUtil2.getFieldValue("mGlobal", activity.getWindowManager());
            }

            Object viewObject = ReflectUtil2.getFieldValue("mRoots", wmgService);
            Object paramsObject = ReflectUtil2.getFieldValue("mParams", wmgService);
            Object[] rootViews;
            WindowManager.LayoutParams[] layoutParamses;
            // From API 19 both fields are lists; on earlier versions they are plain arrays and are
            // cast directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rootViews = ((List) viewObject).toArray();
                layoutParamses = (WindowManager.LayoutParams[]) ((List) paramsObject).toArray(new WindowManager.LayoutParams[((List) paramsObject).size()]);
            } else {
                rootViews = (Object[]) viewObject;
                layoutParamses = (WindowManager.LayoutParams[]) paramsObject;
            }
            List<WindowInfo> windowInfos = buildWindowInfos(rootViews, layoutParamses);
            return windowInfos;

        } catch (Exception e) {
            // Any reflective failure, such as a field that is not found, yields an empty list
            // rather than an exception.
            return new ArrayList<WindowInfo>();
        }

    }

    /**
     * The two arrays are index-aligned: rootViews[i] is the root object whose params are
     * layoutParamses[i]. Each root's mView is read, and a null view or one not shown is skipped,
     * so three roots with one hidden give two entries.
     */
    private static List<WindowInfo> buildWindowInfos(Object[] rootViews,
            WindowManager.LayoutParams[] layoutParamses) throws NoSuchFieldException, IllegalAccessException {
        List<WindowInfo> windowInfos = new ArrayList<WindowInfo>();

        for (int i = 0; i < rootViews.length; i++) {
            View view = (View) ReflectUtil2.getFieldValue("mView", rootViews[i]);
            if (view != null && view.isShown()) {
                WindowInfo windowInfo = new WindowInfo();
                windowInfo.view = view;
                windowInfo.layoutParams = layoutParamses[i];
                windowInfos.add(windowInfo);
            }
        }
        return windowInfos;
    }
}
