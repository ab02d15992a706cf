/*
 * Switches an activity's status bar between a solid color and a see-through mode across Android
 * versions. On Lollipop and later it sets the window's status bar color and flags directly. On
 * KitKat it instead inserts a colored view, as tall as the status bar, at index 0 of the decor
 * view, pushes the content frame's first child down by the same height, and marks this with a
 * Boolean true tag on the decor view. The two translucent methods read that tag to remove the view
 * and margin again, so the color and translucent calls stay paired through that shared tag.
 * calculateStatusBarColor dims a color's RGB channels toward black and makes it opaque.
 */
package com.meituan.doraemon.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;

import com.dianping.dppos.R;
import com.sankuai.xm.ui.util.PhoneHelper;
import com.meituan.android.paladin.b;

/**
 * Static-only helper; the private constructor blocks instantiation.
 */
public final class MCStatusBarHelper {

    /**
     * These constants feed calculateStatusBarColor: 255 scales the alpha argument to a 0..1
     * fraction, 0.5 rounds each channel, and 16 and 0xff pick out the RGB bytes; a
     * DEFAULT_COLOR_ALPHA of 0 leaves a color undimmed.
     */
    public static final float ALPHA_255 = 255.0f;
    public static final int DEFAULT_COLOR_ALPHA = 0;
    public static final float FLOAT_HALF_ONE = 0.5f;
    public static final int INTEGER_16 = 16;
    public static final int INTEGER_FF = 0xff;
    public static final int INTEGER_24 = 24;

    static {
        b.a("0f32e7eace42d2dbae908c7cd34cfa56");
    }

    /**
     * 全透明
     */
    private static final int COLOR_TRANSLUCENT = Color.parseColor("#00000000");

    private MCStatusBarHelper() {

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColor(Activity activity) {
        // Alpha 0 keeps the resource color's RGB unchanged, but the result is forced fully opaque.
        setStatusBarColor(activity, activity.getResources().getColor(R.color.mrn_dark_blue_background_color), DEFAULT_COLOR_ALPHA);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColor(Activity activity, @ColorInt int color, int statusBarAlpha) {
        // The color is dimmed first; for example statusBarAlpha 51 gives a factor of 0.8, so a red
        // channel of 0x33 (51) becomes (int)(40.8 + 0.5) = 41.
        int statusBarColor = calculateStatusBarColor(color, statusBarAlpha);
        setStatusBarColor(activity, statusBarColor);
    }

    /**
     * 设置的statusBar的背景色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();
        // Every branch below treats the content frame's first child as the app's root layout.
        ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat this flag lets content draw under the bar; the Lollipop helper clears it
            // again.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                handleSetStatusBarColor(color, window, contentView);
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                // A tag that is not Boolean true means no colored view has been inserted yet, so
                // one is added; otherwise the existing view at index 0 is only recolored, so
                // repeated calls do not stack views or margins.
                if (decorView.getTag() == null || !(decorView.getTag() instanceof Boolean) || !(Boolean) decorView.getTag()) {
                    int statusBarHeight = PhoneHelper.getStatusBarHeight(activity);
                    View contentChild = contentView.getChildAt(0);
                    if (contentChild != null) {
                        contentChild.setFitsSystemWindows(false);
                        // The cast expects FrameLayout params, as a child of the content frame
                        // has; params of another type throw ClassCastException.
                        LayoutParams layoutParams = (LayoutParams) contentChild.getLayoutParams();
                        // The added top margin keeps the root layout below the inserted bar view,
                        // since the translucent flag now lets it draw under the status bar.
                        layoutParams.topMargin += statusBarHeight;
                        contentChild.setLayoutParams(layoutParams);
                    }
                    View view = new View(activity);
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.MATCH_PARENT, statusBarHeight);
                    lp.gravity = Gravity.TOP;
                    view.setLayoutParams(lp);
                    view.setBackgroundColor(color);
                    // Index 0 is where the else branch above and both translucent methods look
                    // this view up again.
                    decorView.addView(view, 0);
                    decorView.setTag(true);
                } else {
                    View view = decorView.getChildAt(0);
                    if (view != null) {
                        view.setBackgroundColor(color);
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void handleSetStatusBarColor(int color, Window window, ViewGroup contentView) {
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag off, so the flag the caller just added is cleared here.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View childView = contentView.getChildAt(0);
        if (childView != null) {
            // With fitsSystemWindows on, the root layout is padded below the colored bar instead
            // of drawn under it.
            childView.setFitsSystemWindows(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void translucentStatusBar(Activity activity, boolean nativeViewHierarchyOptimizer) {
        // A null activity is ignored.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
        View contentChild = contentView.getChildAt(0);
        if (contentChild != null) {
            // Turning fitsSystemWindows off lets the root layout extend under the status bar.
            contentChild.setFitsSystemWindows(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = PhoneHelper.getStatusBarHeight(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                handleTranslucentStatusBar(nativeViewHierarchyOptimizer, window, contentChild);
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                // This undoes the KitKat colored-bar setup: the view at decor index 0 is removed
                // and the bar height is taken back off the root child's top margin, but only when
                // the margin is at least that large, so it never goes negative; the tag is then
                // reset to false.
                if (decorView.getTag() != null && decorView.getTag() instanceof Boolean && (Boolean) decorView.getTag()) {
                    decorView.removeView(decorView.getChildAt(0));
                    contentChild = contentView.getChildAt(0);
                    if (contentChild != null) {
                        LayoutParams layoutParams = (LayoutParams) contentChild.getLayoutParams();
                        if (layoutParams != null && layoutParams.topMargin >= statusBarHeight) {
                            layoutParams.topMargin -= statusBarHeight;
                            contentChild.setLayoutParams(layoutParams);
                        }
                    }
                    decorView.setTag(false);
                }
            }
        } else {
            MCStatusBarHelper.setStatusBarColor(activity, activity.getResources().getColor(R.color.mrn_black));
        }
        // 8192 is the value of View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark status
        // bar icons on Marshmallow and later; setting it this way replaces every other visibility
        // flag on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //这个是字体的颜色
            activity.getWindow().getDecorView().setSystemUiVisibility(8192);
        }
    }

    /**
     * With nativeViewHierarchyOptimizer set, the translucent flag is cleared and the bar is fully
     * transparent. Otherwise the flag stays and the color is calculateStatusBarColor of the
     * transparent color, which gives opaque black 0xFF000000 because that method drops the input
     * alpha.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void handleTranslucentStatusBar(boolean nativeViewHierarchyOptimizer, Window window, View contentChild) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (nativeViewHierarchyOptimizer) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(COLOR_TRANSLUCENT);
        } else {
            window.setStatusBarColor(calculateStatusBarColor(COLOR_TRANSLUCENT, 0));
        }
        // Requesting insets again makes the root child re-apply them after its fitsSystemWindows
        // change.
        if (contentChild != null)
            ViewCompat.requestApplyInsets(contentChild);
    }

    /**
     * Uses the same KitKat undo logic as translucentStatusBar; it differs in its Lollipop helper
     * and in having no step below KitKat or for Marshmallow.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void translucentFitsStatusBar(Activity activity, boolean nativeViewHierarchyOptimizer) {
        Window window = activity.getWindow();
        ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
        View contentChild = contentView.getChildAt(0);
        if (contentChild != null) {
            contentChild.setFitsSystemWindows(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = PhoneHelper.getStatusBarHeight(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                handleTranslucentFitsStatusBar(nativeViewHierarchyOptimizer, window, contentChild);
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                if (decorView.getTag() != null && decorView.getTag() instanceof Boolean && (Boolean) decorView.getTag()) {
                    decorView.removeView(decorView.getChildAt(0));
                    contentChild = contentView.getChildAt(0);
                    if (contentChild != null) {
                        LayoutParams layoutParams = (LayoutParams) contentChild.getLayoutParams();
                        if (layoutParams != null && layoutParams.topMargin >= statusBarHeight) {
                            layoutParams.topMargin -= statusBarHeight;
                            contentChild.setLayoutParams(layoutParams);
                        }
                    }
                    decorView.setTag(false);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void handleTranslucentFitsStatusBar(boolean nativeViewHierarchyOptimizer, Window window, View contentChild) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (nativeViewHierarchyOptimizer) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(COLOR_TRANSLUCENT);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout extend behind the status bar
            // while keeping insets stable; the else branch writes 0, which clears every visibility
            // flag, including the light-status-bar flag set by translucentStatusBar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.setStatusBarColor(calculateStatusBarColor(COLOR_TRANSLUCENT, 0));
            window.getDecorView().setSystemUiVisibility(0);
        }
        if (contentChild != null)
            ViewCompat.requestApplyInsets(contentChild);
    }

    /**
     * alpha is the fraction of each channel kept, so statusBarAlpha 0 keeps the color and 255
     * yields black; adding 0.5 before the int cast rounds to nearest, and the result's alpha byte
     * is always 0xff whatever the input alpha.
     */
    private static int calculateStatusBarColor(@ColorInt int color, int statusBarAlpha) {
        float alpha = 1 - statusBarAlpha / ALPHA_255;
        int red = (int) (((color >> INTEGER_16) & INTEGER_FF) * alpha + FLOAT_HALF_ONE);
        int green = (int) (((color >> 8) & INTEGER_FF) * alpha + FLOAT_HALF_ONE);
        int blue = (int) ((color & INTEGER_FF) * alpha + FLOAT_HALF_ONE);
        return Color.argb(INTEGER_FF, red, green, blue);
    }

}
