/*
 * Tracks live activities and gives each eligible one a swipe-to-go-back layout that draws the page
 * beneath it. Registered as lifecycle callbacks, it builds a default config the first time an
 * activity is created, then copies the config's scheme blacklist and allowed scroll-view names. It
 * pushes each new activity onto an ordered stack and, if the activity implements SwipeBackListener
 * and agrees, wraps it in a SwipeBackLayout whose background view draws the activity before it.
 * Destroyed activities are removed from the stack. ActivityBackground reads that stack through the
 * static sInstance, so it depends on the instance made by getInstance.
 */
package com.dianping.swipeback;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.swipeback.widget.LinkedStack;
import com.dianping.swipeback.widget.SwipeBackConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SwipeBackHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities in creation order, each mapped to its record; before(activity) gives the one
     * beneath, which both getPreviousActivity and ActivityBackground rely on.
     */
    private LinkedStack<Activity, ActivityRecord> activityStack = new LinkedStack<>();
    private static SwipeBackHelper sInstance;
    /**
     * Starts with SurfaceView and TextureView; getSkipViewClasses hands out this set itself, not a
     * copy, so callers' additions land here.
     */
    private Set<Class<? extends View>> skipViewClasses = new HashSet<>();
    private List<String> gestureScrollViewList = new ArrayList<String>();
    /**
     * Replaced from the config on each created activity; Arrays.asList gives a fixed-size view, so
     * these lists must not be added to afterwards.
     */
    private List<String> closeSwipeBackSchemeList = new ArrayList<String>();
    private SwipeBackConfig config;

    static {
        com.meituan.android.paladin.b.a("80d344b56dc2b003e71d96229d9ae228");
    }

    private SwipeBackHelper() {
        skipViewClasses.add(SurfaceView.class);
        skipViewClasses.add(TextureView.class);
    }

    /**
     * Created lazily on first call; ActivityBackground reads the stack through this same static
     * field.
     */
    public static SwipeBackHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SwipeBackHelper();
        }
        return sInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //初始化，如果没有初始化需要使用默认配置
        if (config == null) {
            // Built only once, when no config exists yet; it is then reused for every later
            // activity.
            config = new SwipeBackConfig.Builder().setCloseSwipeBackSchemeBlackList(new String[]{
                    "exampleapp://takeawayshoplist",
                    "exampleapp://takeawaychannel",
                    "exampleapp://takeawaydishlist",
                    "exampleapp://takeawayorderdetail",
                    "exampleapp://takeawayreview",
                    "exampleapp://takeawayshopsearch"
            }).build();
        }

        // When disabled the activity is not even stacked, so it can never serve as a previous
        // page.
        if (!config.isSupportSwipeBack) { //是否开启
            return;
        }

        //是否禁止Scheme列表
        if (config.closeSwipeBackSchemeBlackList != null) {
            closeSwipeBackSchemeList = Arrays.asList(config.closeSwipeBackSchemeBlackList);
        }

        //是否放行水平滑动列表控件
        if (config.gestureScrollViews != null) {
            gestureScrollViewList = Arrays.asList(config.gestureScrollViews);
        }
        //获取schem，如果是禁止列表里面的，只入栈作为后续页面的背景，不创建滑动返回
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            String schem = uri == null ? "" : intent.getScheme() + "://" + uri.getHost();
            // A blacklisted activity is stacked without a swipe layout, so it still serves as the
            // background for the page opened after it.
            if (isCloseSwipeBackScheme(schem)) {
                activityStack.put(activity, new SwipeBackHelper.ActivityRecord());
                return;
            }
        }

        ActivityRecord activityRecord = new SwipeBackHelper.ActivityRecord();
        activityStack.put(activity, activityRecord);
        if (activity instanceof SwipeBackListener) {
            SwipeBackListener listener = (SwipeBackListener) activity;
            if (activityStack.size() > 0 && listener != null) {
                if (listener.canSwipeBack()) {  //是否该activity是允许滑动返回的
                    SwipeBackLayout swipeBackLayout = createSwipeBackLayout(activity);
                    // Edge flag 1 selects the first branch in each ViewTransform, the one driven
                    // by the target's left position.
                    swipeBackLayout.setEdgeFlag(1);
                    swipeBackLayout.setEdgeMode(0);
                    swipeBackLayout.setLayoutType(1, null);
                    swipeBackLayout.setSwipeBackListener(listener);
                    activityRecord.swipeBackLayout = swipeBackLayout;
                }
            }
        }

    }

    /**
     * Does nothing when the stack is empty; otherwise the same removal as onActivityDestroyed.
     */
    public void removeActivity(Activity activity) {
        if (activityStack != null && activityStack.size() > 0)
            activityStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Delegates to the stack; the code here treats a null result as having no page beneath.
     */
    public Activity getPreviousActivity(Activity activity) {
        return activityStack.before(activity);
    }

    public static class ActivityBackground implements SwipeBackLayout.BackgroundView {

        private Activity activity;

        private ActivityBackground(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void drawPreviousActivity(Canvas canvas) {
            // Looked up on every draw, so it follows the stack as activities come and go; the
            // layout request precedes drawing the decor view onto the swipe canvas.
            Activity preActivity = sInstance.activityStack.before(activity);
            if (preActivity != null) {
                preActivity.getWindow().getDecorView().requestLayout();

                preActivity.getWindow().getDecorView().draw(canvas);
            }

        }

        @Override
        public boolean canSwipeBack() {
            // With no page beneath there is nothing to reveal, so swiping is refused.
            Activity preActivity = sInstance.activityStack.before(activity);
            if (preActivity == null) {
                Log.e("SwipeBackHelper", "mActivityBack is null");
                return false;
            }


            boolean canSwipeBack = true;
            //前一个页面有可见的滑动控件时不允许SwipeBack
            if (preActivity instanceof SwipeBackListener) {
                // Below Android N the previous page is inspected: if its first decor child is a
                // SwipeBackLayout holding a visible scrollable child, swiping is blocked; from N
                // on only the listener flag decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    View rootView = null;
                    if ((rootView = ((ViewGroup) preActivity.getWindow().getDecorView()).getChildAt(0)) instanceof SwipeBackLayout) {
                        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) rootView;
                        View swipeView = swipeBackLayout.findScrollableChild(swipeBackLayout);
                        boolean isViewPagerVisible = swipeView != null && swipeView.getVisibility() == View.VISIBLE;
                        if (swipeView == null || !isViewPagerVisible) {
                            canSwipeBack = true;
                        } else {
                            canSwipeBack = false;
                        }
                    }
                }

                // Combined with AND, so either a visible scroll view or a disabled flag on the
                // previous page stops the swipe.
                canSwipeBack &= ((SwipeBackListener) preActivity).isSwipeBackEnabled();
            }

            return canSwipeBack;
        }
    }

    /**
     * The layout attaches itself to the activity, and its background drawer is keyed to that
     * activity so it can find the page beneath.
     */
    private static SwipeBackLayout createSwipeBackLayout(Activity activity) {
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(activity);
        swipeBackLayout.attachToActivity(activity);
        ActivityBackground activityBackground = new ActivityBackground(activity);
        swipeBackLayout.setBackgroundView(activityBackground);
        return swipeBackLayout;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Keeps the stack limited to living activities so before() never returns a destroyed page.
        activityStack.remove(activity);
    }

    public Set<Class<? extends View>> getSkipViewClasses() {
        return skipViewClasses;
    }

    /**
     * Blacklisted activities get a record with no layout; they are stacked only to act as a
     * background.
     */
    public static class ActivityRecord {
        private SwipeBackLayout swipeBackLayout;
    }

    /**
     * 是否放行水平滑动控件列表
     *
     * @param name ScrollView类名
     */
    public boolean isGestureScrollView(String name) {
        // Exact match on the full string; null or empty list always gives false.
        return (gestureScrollViewList != null
                && gestureScrollViewList.size() > 0
                && gestureScrollViewList.contains(name));
    }

    /**
     * 禁止SwipeBack的schem
     */
    private boolean isCloseSwipeBackScheme(String schem) {
        return (closeSwipeBackSchemeList != null
                && closeSwipeBackSchemeList.size() > 0
                && closeSwipeBackSchemeList.contains(schem));
    }
}
