package com.meituan.android.yoda.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints the pages' pictures in a theme colour without changing the shared resource.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** A copy of the drawable that can be tinted on its own. */
    public static Drawable wrap(Drawable drawable) {
        return drawable == null ? null : DrawableCompat.wrap(drawable.mutate());
    }

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }
}
