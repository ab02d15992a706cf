package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dianping.utils.BitmapUtils;

/**
 * Helpers of the rounded placeholder: its corners (four flags and a radius) and its shapes.
 */
public class RoundedUtils {

    /** The shorter side of the rect, the diameter of the circle it holds. */
    public static float getMinSideLength(RectF rect) {
        return Math.min(rect.width(), rect.height());
    }

    /** True when there is a radius and at least one corner is rounded. */
    public static boolean needDrawCorners(float cornerRadius, boolean[] cornersRounded) {
        return cornerRadius > 0 && any(cornersRounded);
    }

    public static boolean all(boolean[] flags) {
        for (boolean flag : flags) {
            if (!flag) {
                return false;
            }
        }
        return true;
    }

    private static boolean any(boolean[] flags) {
        for (boolean flag : flags) {
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * A bitmap drawable's own bitmap (at its pixel size); any other drawable drawn at its own
     * size, or null when it has none.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        return BitmapUtils.drawableToBitmap(drawable);
    }
}
