/*
 * Screen measurements and a point-in-view test. Width and height are read once from the default
 * display and then served from static fields for the rest of the process.
 */
package com.dianping.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Zero means not measured yet. Once a value is set, it is never read from the display again.
     */
    private static int cachedWidth;
    private static int cachedHeight;

    static {
        com.meituan.android.paladin.b.a("74d3d521ff811c13dc2a5b506efcccde");
    }

    /**
     * A null context returns 0 and caches nothing.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            LogUtils3.error("Can't get screen size while the activity is null!");
            return 0;
        }
        if (cachedWidth > 0)
            return cachedWidth;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(metrics);
        cachedWidth = metrics.widthPixels;
        return cachedWidth;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            LogUtils3.error("Can't get screen size while the activity is null!");
            return 0;
        }

        if (cachedHeight > 0)
            return cachedHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(metrics);
        cachedHeight = metrics.heightPixels;
        return cachedHeight;
    }

    /**
     * @return 获取状态栏高度
     */
    public static int getStatusBarHeight(Window window) {
        // Uses the top edge of the window's visible display frame as the status bar height.
        Rect frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);

        return frame.top;
    }

    /**
     * x and y must be screen coordinates, because the view's origin comes from
     * getLocationOnScreen. The comparisons are strict, so a point exactly on an edge counts as
     * outside. Example: a 50×40 view at (100,200) contains (120,220) but not (100,220).
     */
    public static boolean isPointInView(float x, float y, View targetView) {
        int location[] = new int[2];
        targetView.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        return x > viewX && x < (viewX + targetView.getWidth()) && y > viewY && y < (viewY + targetView.getHeight());
    }
}
