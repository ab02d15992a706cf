package com.meituan.android.uitool.biz.uitest.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.meituan.android.screenshot.utils.ImageUtils;

import java.io.ByteArrayOutputStream;

/**
 * The screen a mark is uploaded with: the activity's window as a PNG.
 */
public final class ScreenshotUtils {

    private ScreenshotUtils() {
    }

    /** The PNG of the activity's window, or null with no activity or a window not laid out yet. */
    public static byte[] takeScreenshot(Activity activity) {
        if (activity == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = ImageUtils.captureView(decor);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
