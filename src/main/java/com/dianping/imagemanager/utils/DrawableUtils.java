/*
 * Converts a Drawable into a Bitmap and offers small helpers for border drawing: checking a flag
 * array for a set entry and picking the shorter side of a rectangle. Each method is static and
 * keeps no state.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    static {
        com.meituan.android.paladin.b.a("177a35deb1ade385ecd07cbd14f38479");
    }

    /**
     * A BitmapDrawable hands back its own bitmap with no copy made. Any other drawable is drawn
     * into a new ARGB_8888 bitmap. Returns null when creating or drawing that bitmap throws.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;
        // A drawable with no intrinsic size (reported as 0 or negative) falls back to 200 by 200
        // pixels.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // As a side effect, this resets the caller's drawable bounds to cover the whole
            // bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns false whenever minSide is zero or negative, even if some entries are true. Also
     * returns false for an empty array.
     */
    public static boolean hasAnyFlag(float minSide, boolean[] sides) {
        if (minSide <= 0) {
            return false;
        }
        for (boolean side : sides) {
            if (side) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty array counts as all false.
     */
    public static boolean isAllFalse(boolean[] sides) {
        for (boolean side : sides) {
            if (side) {
                return false;
            }
        }
        return true;
    }

    /**
     * For a 100 by 40 rect this yields 40.
     */
    public static float minSide(RectF borderRect) {
        return borderRect.width() < borderRect.height() ? borderRect.width() : borderRect.height();
    }
}
