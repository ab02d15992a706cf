/*
 * Loads a picture from a path or URI at about the screen's size, and rotates bitmaps through
 * BitmapRotator.
 */
package com.dianping.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading and turning photos picked for upload.
 */
public class BitmapUtils {

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return BitmapRotator.rotate(bitmap, degrees);
    }

    /**
     * Decodes the picture at a file path or content/file URI, scaled down to about the screen's
     * size; null when it cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, String pathOrUri) {
        if (pathOrUri == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the width and height into bounds, allocating no pixels.
        bounds.inJustDecodeBounds = true;
        decode(context, pathOrUri, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample doubles while halving once more still leaves the longer side at least the
        // screen's: a 4000x3000 photo on a 1080x1920 screen gives 4000/2=2000≥1920, then
        // 4000/4=1000<1920, so it decodes at 2 as 2000x1500. An unread size has no positive side,
        // so it stays 1.
        while (maxSide > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        return decode(context, pathOrUri, options);
    }

    private static Bitmap decode(Context context, String pathOrUri, BitmapFactory.Options options) {
        // URIs are read through the ContentResolver, the stream closed by try-with-resources;
        // anything else is a file path.
        if (pathOrUri.startsWith("content://") || pathOrUri.startsWith("file://")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(pathOrUri))) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(pathOrUri, options);
    }
}
