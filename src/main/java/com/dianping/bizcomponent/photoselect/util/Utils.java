/*
 * Static helpers for an image-picker UI: a runtime permission check, dp/px conversion from the
 * system display metrics, grid sizing for image cells, a rounded check-state background drawable,
 * bitmap downsampling and Base64 bitmap decoding. The methods are independent except that the
 * drawable builders size their corners and border with dp2px, and getImageItemWidth depends on
 * getImageColumns.
 */
package com.dianping.bizcomponent.photoselect.util;

import android.app.Activity;
import android.content.Context;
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

public final class Utils {
    static {
        b.a("6a27ba000bf94c25810a995af6920368");
    }

    public static boolean checkPermission(Context context, String permission) {

        // A result of 0 is PackageManager.PERMISSION_GRANTED, so any denial yields false.
        return ActivityCompat.checkSelfPermission(context, permission) == 0;

    }
    public static int dp2px(int dp) {
        // Resources.getSystem() gives the device-wide metrics, so no Context is needed.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        if(null != displayMetrics) {
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g.
            // 5dp at density 2.75 gives 13.75 + 0.5, which becomes 14.
            return (int) (dp * displayMetrics.density + 0.5f);
        } else {
            // Without metrics, a density of 3 is assumed.
            return (int) (dp * 3 + 0.5f);
        }

    }
    public static int px2dip(float px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        if(null != displayMetrics) {
            // For example, 100px at density 3 gives 33.33 + 0.5, which becomes 33dp.
            return (int) (px / displayMetrics.density + 0.5f);
        } else {
            return (int) (px / 3 + 0.5f);
        }

    }
    public static int getImageItemWidth(Activity activity) {

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        int spanCount = getImageColumns(activity);

        // Reserves one 15dp gap per column plus one more for the outer edge. The dp value is
        // rounded before it is multiplied, e.g. density 3 with 3 columns gives 45 * 4 = 180px.
        int totalSpace = (int) (activity.getResources().getDisplayMetrics().density * 15f + 0.5f) * (spanCount + 1);

        // Continuing the example with a 1080px width: (1080 - 180) / 3 = 300px per cell.
        return (screenWidth - totalSpace) / spanCount;

    }
    public static int getImageColumns(Activity activity) {
        // Pixel width divided by dpi is the screen width in whole inches, truncated, e.g. 1080 /
        // 480 = 2.
        int column = activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().densityDpi;

        // Below three columns the grid is raised to three, so the 2 above becomes 3.
        column = column < 3 ? 3 : column;
        return column;
    }

    public static Drawable getSelectorDrawable(@ColorInt int borderColor, @ColorInt int uncheckedColor, @ColorInt int checkedColor) {

        Drawable unchecked = createNormalDrawable(borderColor, uncheckedColor);

        Drawable checked = createSelectedDrawable(checkedColor);

        StateListDrawable sld = new StateListDrawable();

        // The negative attribute value makes this entry match whenever the view is not checked.
        sld.addState(new int[]{-android.R.attr.state_checked}, unchecked);

        sld.addState(new int[]{android.R.attr.state_checked}, checked);

        return sld;

    }
    /**
     * Filled 12dp rounded shape with no border, used for the checked state.
     */
    private static Drawable createSelectedDrawable(@ColorInt int color) {

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(dp2px(12));
        gd.setColor(color);

        return gd;

    }
    /**
     * 2dp border in borderColor over fillColor with the same 12dp corners, used for the unchecked
     * state.
     */
    private static Drawable createNormalDrawable(@ColorInt int borderColor, @ColorInt int fillColor) {

        GradientDrawable gd2 = new GradientDrawable();

        gd2.setStroke(dp2px(2), borderColor);

        gd2.setColor(fillColor);

        gd2.setCornerRadius(dp2px(12));

        return gd2;

    }
    public static int calculateInSampleSize(BitmapFactory.Options options,

                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;

        // outWidth and outHeight must already be filled in, typically by a bounds-only decode,
        // before this is called.
        final int width = options.outWidth;

        // Stays 1 when the image already fits within both requested dimensions.
        int inSampleSize = 1;


        if (height > reqHeight || width > reqWidth) {

            // Keep doubling until both scaled dimensions fall below the requested size

            while ((height / inSampleSize) >= reqHeight

                    || (width / inSampleSize) >= reqWidth) {

                // For example, 4000x3000 against 1000x1000 goes 1, 2, 4 and then 8, because at 4
                // the width of 1000 still equals the limit.
                inSampleSize *= 2;

            }

        }


        return inSampleSize;

    }
    public static Bitmap parseFromBase64(String base64)
    {
        // A malformed Base64 string makes decode throw IllegalArgumentException. Bytes that are
        // not an image make decodeByteArray return null.
        byte [] byteArray=Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap=BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        return bitmap;
    }
}
