/*
 * Base class for dialog styles shown inside a FragmentActivity. The constructor does all setup in
 * a fixed order. It sets the layout, sizes the window, reads the options and builds the content
 * container. It then gives the container the id pm_dialog_container, adds it under root_view and
 * places the fragment into it. Each option is read first from the intent data URI's query string,
 * then from the intent extras, then from a default. Subclass hooks run from inside the base
 * constructor, so they must not rely on fields the subclass itself initialises.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.dianping.picassomodule.widget.MaxHeightLayout;
import com.dianping.picassomodule.widget.RoundedCornerLayout;
import com.dianping.util.ViewUtils;

abstract class DialogContainer {

    protected FragmentActivity activity;
    protected int maxHeight;
    protected int minHeight;
    protected int animDirection;
    private View container;
    private Rect spaces;
    private boolean finishOnTouchOutside;//是否支持触摸外部可以关闭弹窗的,默认不支持

    DialogContainer(@NonNull FragmentActivity activity, @NonNull DialogFragmentCreator fragmentCreator) {
        this.activity = activity;
        // This must come before findRootView, because root_view comes from the layout set here.
        setContentLayout(activity);
        setWindowSize(activity);
        Intent intent = activity.getIntent();

        // These must be read before createContentView, because CustomDialog uses maxHeight and
        // minHeight there.
        animDirection = getIntParam(intent, "anim_direction", 0);
        maxHeight = getIntParam(intent, "max_height", -1);
        minHeight = getIntParam(intent, "min_height", -1);

        applyFinishOnTouchOutside(intent);

        container = createContentView(intent);
        // showFragment replaces into this id, so the id must be set and the container attached
        // before the fragment transaction.
        container.setId(R.id.pm_dialog_container);
        // An alpha of 00 makes the background fully transparent.
        container.setBackgroundColor(Color.parseColor("#00f0f0f0"));
        // spaces must be parsed before addContentView and showFragment, because both receive it.
        spaces = parseSpace(intent);
        ViewGroup root = findRootView();
        addContentView(root, container, intent, spaces);

        showFragment(fragmentCreator, intent);

        // A relayout is requested once the container and the fragment transaction are in place.
        root.requestLayout();
    }

    protected void applyFinishOnTouchOutside(Intent intent) {
        finishOnTouchOutside = getBooleanParam(intent, "finish_on_touch_outside", false);
        // It also sets the platform's own finish-on-outside-touch flag on the activity, to match
        // onTouchOutside.
        activity.setFinishOnTouchOutside(finishOnTouchOutside);
    }

    /**
     * By default the window is full screen width and screen height minus the status bar. For
     * example, a 1920 px screen with a 72 px status bar gives 1848.
     */
    protected void setWindowSize(Activity activity) {
        Context appContext = this.activity.getApplicationContext();
        int height = ViewUtils.getScreenHeightPixels(appContext) - getStatusBarHeight();
        int width = ViewUtils.getScreenWidthPixels(appContext);
        activity.getWindow().setLayout(width, height);
    }

    protected abstract void setContentLayout(FragmentActivity activity);

    /**
     * Every layout used by setContentLayout needs a view with id root_view, or the result is null
     * and addContentView fails.
     */
    protected ViewGroup findRootView() {
        return (ViewGroup) activity.findViewById(R.id.root_view);
    }

    protected void addContentView(ViewGroup root, View container, Intent intent, Rect spaces) {
        // The container fills the root.
        root.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    protected abstract View createContentView(Intent intent);

    protected final int getCustomCornerRadius(Intent intent) {
        return getIntParam(intent, "custom_corner_radius", -1);
    }

    protected final int getCornerRadius(Intent intent) {
        return getIntParam(intent, "corner_radius", -1);
    }

    protected final boolean hasCorners(Intent intent) {
        return getBooleanParam(intent, "has_corners", false);
    }

    /**
     * Both radii get the same value, and each corner flag defaults to false when absent.
     */
    protected final View createRoundedLayout(Intent intent, int customHeight, int radius) {
        boolean topLeft = getBooleanParam(intent, "top_left_corners", false);
        boolean topRight = getBooleanParam(intent, "top_right_corners", false);
        boolean bottomRight = getBooleanParam(intent, "bottom_right_corners", false);
        boolean bottomLeft = getBooleanParam(intent, "bottom_left_corners", false);
        return new RoundedCornerLayout(activity,customHeight, radius, radius, topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * The first match wins: corner_radius ≥ 0, then has_corners with 6dp, then
     * custom_corner_radius with per-corner flags, else a MaxHeightLayout. For example,
     * corner_radius=-1, has_corners=true and custom_corner_radius=10 give a 6dp radius, and the
     * per-corner flags are never read.
     */
    protected final View createContainer(Intent intent,int customHeight) {
        View container;
        int cornerRadius = getCornerRadius(intent);
        int customCornerRadius = getCustomCornerRadius(intent);
        if (cornerRadius >= 0) {
            container = new RoundedCornerLayout(activity, customHeight, cornerRadius, cornerRadius);
        } else if (hasCorners(intent)) {
            int defRadius = ViewUtils.dip2px(activity.getApplicationContext(), 6.0F);
            container = new RoundedCornerLayout(activity,customHeight, defRadius, defRadius);
        } else if (customCornerRadius >= 0) {
            container = createRoundedLayout(intent, customHeight, customCornerRadius);
        } else {
            container = new MaxHeightLayout(activity, customHeight);
        }
        return container;
    }

    protected final boolean isTouchOutside(MotionEvent event) {
        // 1. 如果finishOnTouchOutside为false, 那么不可关闭
        // 2. 如果点击的位置在内容区域,那么也不可关闭
        return finishOnTouchOutside && !isPointInView(container, (int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case, so any other non-empty
     * query text gives false rather than falling back.
     */
    protected final boolean getBooleanParam(Intent intent, String key, boolean defValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return Boolean.parseBoolean(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getBooleanExtra(key, defValue);
    }

    /**
     * A value that fails to parse, such as ?max_height=abc, throws. The exception is caught and
     * the extra or the default is used instead.
     */
    protected final int getIntParam(Intent intent, String key, int defValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getIntExtra(key, defValue);
    }

    /**
     * A fragment already tagged "fragment", for example after the activity is recreated, is
     * reused, so the creator is called only when none exists.
     */
    private void showFragment(@NonNull DialogFragmentCreator fragmentCreator, Intent intent) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("fragment");
        if (fragment == null) {
            fragment = fragmentCreator.createFragment(intent, spaces);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.pm_dialog_container, fragment, "fragment");
        // This lets the commit go through even after the activity's state has been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * The bounds are inclusive and use the measured size, so a view that has not been measured yet
     * matches only its top-left corner.
     */
    private boolean isPointInView(View v, int x, int y) {
        if (v == null) return false;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    private int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The result is 0 when the platform has no status_bar_height dimension.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * -1 marks a side as unset. CustomDialog relies on this to pick its gravity and padding.
     */
    private Rect parseSpace(Intent intent) {
        Rect rect = new Rect();
        rect.left = getIntParam(intent, "space_left", -1);
        rect.top = getIntParam(intent, "space_top", -1);
        rect.right = getIntParam(intent, "space_right", -1);
        rect.bottom = getIntParam(intent, "space_bottom", -1);
        return rect;
    }
}
