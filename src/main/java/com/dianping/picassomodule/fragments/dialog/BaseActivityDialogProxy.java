/*
 * Builds a dialog-like screen inside a FragmentActivity. The constructor reads settings from the
 * launch intent, lets the subclass set the content layout and window, creates a background view
 * that becomes the fragment container, and places it in the root view. Each setting is taken first
 * from the intent's data URI query and otherwise from an intent extra. Subclasses supply the
 * layout and background view and may override window sizing and placement, and the touch helper
 * lets them finish the activity when a tap lands outside the background.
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

/**
 * 以Activity作为容器的代理基类
 */
abstract class BaseActivityDialogProxy {

    /**
     * Set first in the constructor because every later step reads this activity's intent, views or
     * fragment manager.
     */
    protected FragmentActivity mActivity;
    /**
     * 最大高度
     */
    protected int mMaxHeight;
    /**
     * 最小高度
     */
    protected int mMinHeight;
    /**
     * 动画方向
     */
    protected int mDirection;
    /**
     * 背景的视图
     */
    private View mBgView;
    /**
     * 点击外部是否关闭窗口
     */
    private boolean mFinishOnTouchOutside;
    /**
     * 下左上右的间距
     */
    private Rect mMarginInfo;

    BaseActivityDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        mActivity = activity;
        // getRootView below finds R.id.root_view in the view tree, so the subclass layout has to
        // be set before it.
        setContentView(mActivity);
        setActivityWindow(mActivity);
        Intent intent = mActivity.getIntent();
        // These run before createBackgroundView so subclasses can use mMaxHeight and mMinHeight
        // when building the background; -1 marks an unset height.
        mDirection = getIntParam(intent, "anim_direction", 0);
        mMaxHeight = getIntParam(intent, "max_height", -1);
        mMinHeight = getIntParam(intent, "min_height", -1);

        setFinishOnTouchOutside(intent);
        //背景View，提供背景样式
        mBgView = createBackgroundView(intent);
        // The fragment is later placed into this id, so the background view doubles as the
        // fragment container.
        mBgView.setId(R.id.pm_dialog_container);
        mBgView.setBackgroundColor(Color.parseColor("#00f0f0f0"));
        //初始化间距
        mMarginInfo = initMarginInfo(intent);
        //容器视图
        ViewGroup rootView = getRootView();
        //添加背景，设置间距
        addBackgroundView(rootView, mBgView, intent, mMarginInfo);
        //添加事务
        addFragment(creator, intent);
        //重绘一次
        rootView.requestLayout();
    }

    /**
     * Runs inside the base constructor after the intent values above are read, so it can use them
     * but not fields the subclass initializes itself.
     */
    protected abstract View createBackgroundView(Intent intent);

    protected abstract void setContentView(FragmentActivity activity);

    protected void setFinishOnTouchOutside(Intent intent) {
        // Defaults to false, so outside taps do not close the window unless the flag is given.
        mFinishOnTouchOutside = getBooleanParam(intent, "finish_on_touch_outside", false);
        mActivity.setFinishOnTouchOutside(mFinishOnTouchOutside);
    }

    protected void setActivityWindow(Activity activity) {
        Context appContext = mActivity.getApplicationContext();
        int statusBarHeight = getStatusBarHeight();
        int width = ViewUtils.getScreenWidthPixels(appContext);
        // Height excludes the status bar: a 1920-pixel screen with a 72-pixel status bar gives a
        // 1848-pixel window, while width stays the full screen width.
        int height = ViewUtils.getScreenHeightPixels(appContext) - statusBarHeight;
        activity.getWindow().setLayout(width, height);
    }

    /**
     * 根据内容获取容器视图
     *
     * @return 容器视图
     */
    protected ViewGroup getRootView() {
        return (ViewGroup) mActivity.findViewById(R.id.root_view);
    }

    /**
     * 添加背景，供子类重写，可简单重写或完全重写
     *
     * @param rootView   容器视图
     * @param bgView     背景视图
     * @param intent     控制参数
     * @param marginInfo 边距信息
     */
    protected void addBackgroundView(ViewGroup rootView, View bgView, Intent intent, Rect marginInfo) {
        // Default placement fills the root view and ignores the margins; subclasses override this
        // to position or pad it.
        rootView.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 获取自定义设置圆角的大小
     */
    protected final int getCustomRadius(Intent intent) {
        return getIntParam(intent, "custom_corner_radius", -1);
    }

    /**
     * 获取圆角大小
     */
    protected final int getRadius(Intent intent) {
        return getIntParam(intent, "corner_radius", -1);
    }

    /**
     * 是否设置圆角
     */
    protected final boolean hasRadius(Intent intent) {
        return getBooleanParam(intent, "has_corners", false);
    }

    /**
     * 创建圆角的视图
     *
     * @param intent     控制参数
     * @param maxSize    视图的最大高度
     * @param cornerSize 边角大小
     * @return 视图
     */
    protected final View createCornersView(Intent intent, int maxSize, int cornerSize) {
        boolean topLeft = getBooleanParam(intent, "top_left_corners", false);
        boolean topRight = getBooleanParam(intent, "top_right_corners", false);
        boolean bottomRight = getBooleanParam(intent, "bottom_right_corners", false);
        boolean bottomLeft = getBooleanParam(intent, "bottom_left_corners", false);
        return new RoundedCornerLayout(mActivity, maxSize, cornerSize, cornerSize, topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * 获取默认的背景
     *
     * @param intent  控制参数
     * @param maxSize 限制视图的最大高度
     * @return 背景视图
     */
    protected final View defaultBackgroundView(Intent intent, int maxSize) {
        View view = null;
        int radius = getRadius(intent);
        int customRadius = getCustomRadius(intent);
        // Checked in order, so an explicit corner_radius wins over has_corners and
        // custom_corner_radius: corner_radius=8 with custom_corner_radius=4 gives uniform 8-pixel
        // corners.
        if(radius >= 0){
            //优先使用RoundedCornerLayout进行圆角
            view = new RoundedCornerLayout(mActivity, maxSize, radius, radius);
        }else if(hasRadius(intent)){
            //使用默认的圆角布局
            int defaultRadius = ViewUtils.dip2px(mActivity.getApplicationContext(), 6.0f);
            view = new RoundedCornerLayout(mActivity, maxSize, defaultRadius, defaultRadius);
        }else if(customRadius >= 0){
            //使用RoundedCornerLayout进行设置圆角布局，采用自定义布局样式
            view = createCornersView(intent, maxSize, customRadius);
        }else{
            // With no corner setting only the height limit applies; maxSize is passed through
            // unchanged, including the -1 used when no max_height was given.
            view = new MaxHeightLayout(mActivity, maxSize);
        }
        return view;
    }

    /**
     * 点击事件的分发({@link android.app.Activity#onTouchEvent}方法中)
     *
     * @param event 点击事件
     */
    protected final boolean finishOnTouchEvent(MotionEvent event) {
        // True only when outside-touch finishing is on and the raw screen point lies outside the
        // background's bounds; a null background counts as outside.
        return mFinishOnTouchOutside && !isTouchPointInView(mBgView, (int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * 获取配置参数
     */
    protected final boolean getBooleanParam(Intent intent, String name, boolean defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String param = uri.getQueryParameter(name);
                if (!TextUtils.isEmpty(param)) {
                    // Any non-empty value other than "true", ignoring case, yields false here
                    // without falling back to the extra.
                    return Boolean.parseBoolean(param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getBooleanExtra(name, defaultValue);
    }

    /**
     * 获取配置参数
     */
    protected final int getIntParam(Intent intent, String name, int defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String param = uri.getQueryParameter(name);
                if (!TextUtils.isEmpty(param)) {
                    // A value that fails to parse, such as "abc", throws NumberFormatException,
                    // which is caught below, so the extra or the default is used instead.
                    return Integer.parseInt(param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getIntExtra(name, defaultValue);
    }

    /**
     * 添加Fragment
     */
    private void addFragment(@NonNull IFragmentCreator creator, Intent intent) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // Reusing the tagged fragment avoids a second copy when the activity is recreated and the
        // fragment manager has restored the old one.
        Fragment fragment = fm.findFragmentByTag("fragment");
        if (fragment == null) {
            //没有已存在的Fragment时创建
            fragment = creator.createFragment(intent, mMarginInfo);
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Targets the background view's id, which was assigned before the view was added to the
        // root view.
        ft.replace(R.id.pm_dialog_container, fragment, "fragment");
        // Allowing state loss keeps the commit from throwing if the activity state has already
        // been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * 判断点击区域是否在视图内
     * @param view            视图
     * @param touchScreenX    点击的x坐标
     * @param touchScreenY    点击的y坐标
     */
    private boolean isTouchPointInView(View view, int touchScreenX, int touchScreenY) {
        if (view == null) {
            return false;
        }
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        //views bound in screen
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // Edges are inclusive, and the bounds come from the measured size, so before the first
        // measure pass the view is 0 by 0 at its screen location.
        return touchScreenY >= top && touchScreenY <= bottom && touchScreenX >= left && touchScreenX <= right;
    }

    /**
     * 获取屏幕的状态栏高度
     */
    private int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the platform status bar dimension by name; returns 0 when the identifier is not
        // found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 初始化间距
     */
    private Rect initMarginInfo(Intent intent) {
        Rect marginInfo = new Rect();
        // -1 marks a side with no margin, so subclasses can tell an unset side (negative) from
        // zero or positive values.
        marginInfo.left = getIntParam(intent, "space_left", -1);
        marginInfo.top = getIntParam(intent, "space_top", -1);
        marginInfo.right = getIntParam(intent, "space_right", -1);
        marginInfo.bottom = getIntParam(intent, "space_bottom", -1);
        return marginInfo;
    }
}
