/*
 * Static helpers for a photo picker grid: a permission check, dp-to-pixel conversion, column and
 * item sizing, a checked/unchecked background drawable, bitmap sample-size choice and Base64 image
 * decoding. getItemWidth builds on getColumnCount, and both selector shapes take their sizes from
 * dp2px. Nothing is stored between calls.
 */
package com.dianping.bizcomponent.photoselect.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.meituan.android.paladin.b;

public final class PhotoSelectUtil {

    static {
        b.a("6a27ba000bf94c25810a995af6920368");
    }

    /**
     * check the permission
     *
     * @param context  context
     * @param permissionName permission to check
     * @return true if the caller has the specified permission
     */
    public static boolean hasPermission(Context context, String permissionName) {
        return ActivityCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the system display metrics, so no Context is needed, and rounds half up: 12dp at
     * density 2.75 gives 33.5, which truncates to 33. Falls back to density 3 if the metrics are
     * null.
     */
    public static int dp2px(int dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics != null ? (int) (dp * metrics.density + 0.5f) : (int) (dp * 3 + 0.5f);
    }

    /**
     * Leaves a 15dp gap at both outer edges and between columns, so there are columnCount + 1 gaps
     * in all. Example: 1080 px at density 3 gives 3 columns and 45 px gaps, so (1080 - 180) / 3 =
     * 300 px per item.
     */
    public static int getItemWidth(Activity context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = outMetrics.widthPixels;
        int columnCount = getColumnCount(context);
        int spacing = (int) (outMetrics.density * 15 + 0.5f);
        return (widthPixels - (columnCount + 1) * spacing) / columnCount;
    }

    public static int getColumnCount(Activity context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        // Width divided by dpi is the screen width in whole inches. 1080 px at 480 dpi gives 2,
        // which the floor below raises to 3.
        int columnCount = outMetrics.widthPixels / outMetrics.densityDpi;
        return Math.max(columnCount, 3);
    }

    public static Drawable createSelectorDrawable(@ColorInt int strokeColor, @ColorInt int uncheckedBgColor, @ColorInt int checkedBgColor) {
        Drawable uncheckDrawable = createStrokedDrawable(strokeColor, uncheckedBgColor);
        Drawable checkedDrawable = createRoundedDrawable(checkedBgColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The negated attribute matches any state that is not checked. The checked shape is a
        // plain fill without the stroke.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        return stateListDrawable;
    }

    private static Drawable createRoundedDrawable(@ColorInt int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp2px(12));
        drawable.setColor(strokeColor);
        return drawable;
    }

    private static Drawable createStrokedDrawable(@ColorInt int strokeColor, @ColorInt int bgColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(dp2px(2), strokeColor);
        drawable.setColor(bgColor);
        drawable.setCornerRadius(dp2px(12));
        return drawable;
    }

    /**
     * Reads only outWidth and outHeight, so options must already hold the image size. Doubles the
     * factor while either scaled side is still at least the requested size, which leaves both
     * sides below it. Example: 4000 x 3000 against 1000 x 1000 passes 1, 2 and 4 (width still
     * 1000) and returns 8. An image already within bounds gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            while ((height / inSampleSize) >= reqHeight || (width / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeBase64Bitmap(String base64Data) {
        byte[] imageAsBytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }
}
