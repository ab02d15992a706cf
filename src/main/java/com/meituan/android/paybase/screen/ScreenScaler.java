package com.meituan.android.paybase.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Scales the pay pages' sizes, drawn for a screen 360dp wide and 640dp high, to the screen the app
 * runs on: widths by the screen's width, heights and text by its height. The auto-fit layouts hand
 * each child to adjustView, which applies its layout params' scaled attributes.
 */
public final class ScreenScaler {

    /** Layout params that carry the attributes of an auto-fit layout's child. */
    public interface AttrsProvider {
        AutoFitHandleAttrs getAttrs();
    }

    private static final float DESIGN_WIDTH_DP = 360f;
    private static final float DESIGN_HEIGHT_DP = 640f;
    private static final ScreenScaler INSTANCE = new ScreenScaler();

    private float density = 1f;
    private float widthScale = 1f;
    private float heightScale = 1f;

    private ScreenScaler() {
    }

    public static ScreenScaler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (width > 0 && height > 0) {
            widthScale = width / (DESIGN_WIDTH_DP * density);
            heightScale = height / (DESIGN_HEIGHT_DP * density);
        }
    }

    public int scaleWidth(int px) {
        return Math.round(px * widthScale);
    }

    public int scaleHeight(int px) {
        return Math.round(px * heightScale);
    }

    public float scaleTextSize(float px) {
        return px * heightScale;
    }

    public float getDensity() {
        return density;
    }

    public void adjustView(View view) {
        if (view != null && view.getLayoutParams() instanceof AttrsProvider) {
            ((AttrsProvider) view.getLayoutParams()).getAttrs().applyToView(view);
        }
    }
}
