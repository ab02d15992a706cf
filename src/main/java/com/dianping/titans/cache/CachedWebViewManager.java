/*
 * Static holder for a single 1x1 overlay window that contains a CachedWebView, plus a lock-guarded
 * queue of URLs for that view to load. Callers push URLs and then call createWebViewWindow. The
 * view pulls URLs until the queue is empty and then calls removeWebViewWindow, which clears
 * fakeWebView so a later create builds a fresh view. isWindowShowing simply reports whether that
 * view exists.
 */
package com.dianping.titans.cache;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.LinkedList;

public class CachedWebViewManager {

    private static WindowManager mWindowManager;
    private static CachedWebView fakeWebView;
    private static WindowManager.LayoutParams webviewWindowParams;

    private static final int VIEW_WIDTH = 1;
    private static final int VIEW_HEIGHT = 1;

    private static LinkedList<String> urls = new LinkedList<String>();

    private static Object mLock = new Object();

    public CachedWebViewManager() {

    }

    public static void createWebViewWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        if (null == fakeWebView) {
            // The view's constructor already pulls and starts loading the first queued URL, so
            // URLs must be pushed before this call.
            fakeWebView = new CachedWebView(context);
            if (null == webviewWindowParams) {
                webviewWindowParams = new WindowManager.LayoutParams();
                webviewWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                webviewWindowParams.format = PixelFormat.RGBA_8888;
                // Not focusable and not touchable, so the 1x1 window never takes input from the
                // app underneath.
                webviewWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                webviewWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                webviewWindowParams.width = VIEW_WIDTH;
                webviewWindowParams.height = VIEW_HEIGHT;
                webviewWindowParams.x = 0;
                webviewWindowParams.y = 0;
            }
            windowManager.addView(fakeWebView, webviewWindowParams);
        }
    }

    public static void removeWebViewWindow(Context context) {
        if (null != fakeWebView) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(fakeWebView);
            fakeWebView = null;
        }
    }

    private static WindowManager getWindowManager(Context context) {
        // The first WindowManager obtained is cached and reused for every later context.
        if (null == mWindowManager) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public static boolean isWindowShowing() {
        return (null != fakeWebView);
    }

    public static void pushUrl(String url) {
        synchronized (mLock) {
            if (null == urls) {
                urls = new LinkedList<String>();
            }
            // push and pop both work at the head of the list, so the most recently pushed URL is
            // loaded first.
            urls.push(url);
        }
    }

    public static String pullUrl() {
        synchronized (mLock) {
            // Returns null for an empty queue, which the view treats as the signal to stop.
            if (null == urls || 0 == urls.size()) {
                return null;
            }
            return urls.pop();
        }
    }

}
