/*
 * Captures a bitmap of a window's root view and saves it as a "screenshot" RecordViewAction
 * through the current ActionStore. When WindowMonitor.isViewUncovered is true, the view's drawing
 * cache is used on its own; otherwise the resumed activity's decor view is captured as well and
 * combined with the window bitmap at an offset worked out from the window's gravity. The page name
 * is read on the calling thread, while JPEG compression, Base64 encoding and saving run inside a
 * Runnable passed to execute.
 */
package com.meituan.android.hplus.overwatch.track.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import com.meituan.android.hplus.overwatch.track.event.RecordViewAction;
import com.meituan.android.hplus.overwatch.track.store.ActionStoreHolder;
import com.meituan.android.hplus.overwatch.track.window.WindowInfo;
import com.meituan.android.hplus.overwatch.track.window.WindowMonitor;
import com.meituan.android.hplus.overwatch.track.window.WindowUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.ByteArrayOutputStream;

public final class ScreenshotUtil {
    static {
        com.meituan.android.paladin.b.a("25197682241d3bea6c02e3a5eec4d230");
    }

    private ScreenshotUtil() {
    }

    public static void takeScreenshot(View rootView) {
        // The else branch needs the resumed activity's decor view, and the record needs its name,
        // so nothing is captured without one.
        if (rootView == null || WindowMonitor.getInstance().getResumedActivity() == null) {
            return;
        }

        try {
            Bitmap bm;
            if (WindowMonitor.getInstance().isViewUncovered(rootView)) {
                rootView.setDrawingCacheEnabled(true);
                // getDrawingCache can return null, for example for an unmeasured view;
                // createBitmap then throws and the catch below ends the capture.
                bm = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);

            } else {
                // If no WindowInfo matches, the gravity reads below throw NullPointerException,
                // and the catch ends the capture without saving anything.
                WindowInfo windowInfo = WindowMonitor.getInstance().findWindowInfo(rootView);
                View decorView = WindowMonitor.getInstance().getResumedActivity().getWindow().getDecorView();

                decorView.setDrawingCacheEnabled(true);
                Bitmap bm1 = Bitmap.createBitmap(decorView.getDrawingCache());
                decorView.setDrawingCacheEnabled(false);

                rootView.setDrawingCacheEnabled(true);
                Bitmap bm2 = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);

                int[] location = {0, 0};
                int[] anchorLoc = {0, 0};
                rootView.getLocationOnScreen(anchorLoc);

                if (bm1 == null || bm2 == null) {
                    return;
                }

                // Offset the window's bitmap inside the decor bitmap according to its gravity
                if ((windowInfo.layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    // Example: a decor bitmap 1920 high and a window bitmap 600 high give y 1320
                    // for BOTTOM and (1920 - 600) / 2 = 660 for CENTER_VERTICAL, while TOP leaves
                    // 0; FILL_VERTICAL contains BOTTOM's bits, so it also takes this first branch.
                    location[1] = bm1.getHeight() - bm2.getHeight();
                } else if ((windowInfo.layoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                    location[1] = (bm1.getHeight() - bm2.getHeight()) / 2;
                }

                // Only CENTER_HORIZONTAL moves x, so left, right, start or end gravity leaves it
                // at 0; a decor 1080 wide and a window 900 wide give (1080 - 900) / 2 = 90.
                if ((windowInfo.layoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                    location[0] = (bm1.getWidth() - bm2.getWidth()) / 2;
                }

                // The window bitmap bm2 is passed as bmp1 and the decor bitmap bm1 as bmp2.
                bm = overlay(bm2, bm1, location);

                if (bm == null) {
                    return;
                }
            }

            // Read here, before the handoff, so the record names the activity that was resumed
            // when the capture was taken.
            final String page = WindowMonitor.getInstance().getResumedActivityName();
            final Bitmap capturedShot = bm;
            // An exception thrown inside this Runnable happens outside the surrounding try, so the
            // catch below does not handle it.
            Jarvis.b().execute(new Runnable() {
                @Override
                public void run() {
                    ActionStoreHolder.getStore().save(buildScreenshotAction(page, capturedShot));
                }
            });
        } catch (Exception e) {
            // A failure during capture only prints the stack trace, and no record is saved.
            e.printStackTrace();
        }
    }

    private static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int[] location) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp2);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        canvas.drawBitmap(bmp1, location[0], location[1], paint);
        return bmOverlay;
    }

    /**
     * Builds a screenshot record whose subType holds screen-size text, so
     * getViewActionBySubTypeName would map it to ACTION_UNKNOWN.
     */
    private static RecordViewAction buildScreenshotAction(String page, Bitmap bitmap) {
        RecordViewAction action = new RecordViewAction();
        action.type = "screenshot";
        action.subType = "screenWidth = " + WindowUtils.getScreenWidth() + ", screenHeight = " + WindowUtils.getScreenHeight();
        action.time = SystemClock.uptimeMillis();
        action.page = page;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 0 is the lowest JPEG quality and gives the smallest output; JPEG has no alpha
        // channel, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT inserts a line break every 76 output characters; Gson escapes these when
        // saving, so the record still stays on one line.
        byte[] base64Bytes = Base64.encode(bytes, Base64.DEFAULT);
        String base64String = new String(base64Bytes);

        action.value = base64String;
        return action;
    }
}
