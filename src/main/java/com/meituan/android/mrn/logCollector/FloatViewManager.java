/*
 * Shows floating views on top of activities. Each FloatViewConfig says which activity class, or
 * every class when the name is null, gets a view and how it behaves; register hooks activity
 * lifecycle callbacks so that, on each activity start, checkConfig adds the view to that
 * activity's decor view once and, on destroy, forgets it. addConfig and removeConfig change the
 * shared config list and post the view work to the UI thread. A draggable config's position lives
 * in its one touch listener and is reused by every view of that config.
 */
package com.meituan.android.mrn.logCollector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.mrn.utils.UIThreadUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FloatViewManager {

    /**
     * Largest movement, in raw screen pixels on each axis, between press and release that still
     * counts as a tap.
     */
    private static final int DRAG_THRESHOLD = 50;

    protected static FloatViewManager mInstance = new FloatViewManager();
    protected boolean mRegistered = false;
    /**
     * Last started activity, held weakly; used when addConfig or removeConfig get no activity.
     */
    protected WeakReference<Activity> mCurrentActivity;
    protected List<FloatViewConfig> mConfigs = new LinkedList<>();

    public static FloatViewManager getInstance() {
        return mInstance;
    }

    protected FloatViewManager() {

    }

    public static class FloatViewConfig {
        private String activityClassName;
        private DraggableTouchListener draggableListener;
        private BehaviorConfig behaviorConfig;
        private IViewCreator viewCreator;
        private boolean isRemoved = false;
        /**
         * Views already attached, one per activity; weak keys let a finished activity drop out,
         * and onActivityDestroyed removes the entry as well.
         */
        Map<Activity, View> addedActivities = new WeakHashMap<>();

        public FloatViewConfig(BehaviorConfig behaviorConfig, IViewCreator viewCreator) {
            this(null, behaviorConfig, viewCreator);
        }

        public FloatViewConfig(String activityName, BehaviorConfig behaviorConfig, IViewCreator viewCreator) {
            this.viewCreator = viewCreator;
            this.activityClassName = activityName;
            this.behaviorConfig = behaviorConfig;
            // A drag listener exists only for draggable configs; a null listener is what disables
            // dragging and position restore later.
            if (behaviorConfig != null && behaviorConfig.draggable) {
                draggableListener = new DraggableTouchListener();
            }
        }


    }

    public interface IViewCreator {
        View onCreateView(Activity activity);
    }

    public void register(Application application) {
        // Without registration no lifecycle events arrive, so views appear only through
        // addConfig's immediate check.
        if (mRegistered || application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        mRegistered = true;
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == null) {
                return;
            }
            mCurrentActivity = new WeakReference<Activity>(activity);
            for (FloatViewConfig config : mConfigs) {
                checkConfig(config, activity);
            }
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
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == null) {
                return;
            }
            for (FloatViewConfig config : mConfigs) {
                if (config == null) {
                    continue;
                }
                // Only configs matching this activity's class, or unrestricted ones, can hold it,
                // so others are skipped.
                if (config.activityClassName != null
                        && !config.activityClassName.equals(activity.getClass().getName())) {
                    continue;
                }
                config.addedActivities.remove(activity);
            }
        }
    };

    /**
     * 配置需要展示的 view
     *
     * @param config
     */
    public void addConfig(FloatViewConfig config) {
        addConfig(config, null);
    }

    public void addConfig(final FloatViewConfig config, Activity activity) {
        if (config == null) {
            return;
        }
        mConfigs.add(config);
        // With no activity given, the last started one is used; it may be null, in which case
        // checkConfig does nothing and the view appears on the next start.
        final Activity finalCurrentActivity = activity == null && mCurrentActivity != null ? mCurrentActivity.get() : activity;
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkConfig(config, finalCurrentActivity);
            }
        });
    }


    public void removeConfig(FloatViewConfig config) {
        removeConfig(config, null);
    }

    public void removeConfig(final FloatViewConfig config, Activity activity) {
        if (config == null || !mConfigs.contains(config)) {
            return;
        }
        if (activity == null && mCurrentActivity != null) {
            activity = mCurrentActivity.get();
        }
        config.isRemoved = true;
        // If the config never attached a view it is dropped at once, without posting to the UI
        // thread.
        if (config.addedActivities == null || config.addedActivities.size() == 0) {
            mConfigs.remove(config);
            return;
        }
        final Activity finalCurrentActivity = activity;
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The target activity is handled first even if it is finishing; the loop then
                // removes the view from every tracked activity that is not finishing.
                if (finalCurrentActivity != null) {
                    View view = config.addedActivities.get(finalCurrentActivity);
                    if (view != null) {
                        ((ViewGroup) finalCurrentActivity.getWindow().getDecorView()).removeView(view);
                    }
                }

                for (Map.Entry<Activity, View> entry : config.addedActivities.entrySet()) {
                    View view = entry.getValue();
                    Activity targetActivity = entry.getKey();
                    if (view != null && targetActivity != null && !targetActivity.isFinishing()) {
                        ViewGroup parentViewGroup = (ViewGroup) targetActivity.getWindow().getDecorView();
                        if (parentViewGroup != null) {
                            parentViewGroup.removeView(view);
                        }
                    }
                }
                // Clearing the map and the list together means later activity starts no longer
                // attach this config.
                config.addedActivities.clear();
                mConfigs.remove(config);
            }
        });
    }

    /**
     * Attaches the shared listener and moves the new view to the last dragged position, if any.
     */
    protected void enableDraggableFeature(View view, FloatViewConfig config) {
        if (config == null || config.draggableListener == null) {
            return;
        }
        view.setOnTouchListener(config.draggableListener);
        updateDraggableViewLocation(view, config);
    }

    protected void updateDraggableViewLocation(View view, FloatViewConfig config) {
        DraggableTouchListener draggableTouchListener = config.draggableListener;
        if (draggableTouchListener == null) {
            return;
        }
        //touchListener 绑定的view可能不是同一个，但位置数据只有一份
        if (draggableTouchListener.currentX != Float.MIN_VALUE) {
            view.setX(draggableTouchListener.currentX);
        }
        if (draggableTouchListener.currentY != Float.MIN_VALUE) {
            view.setY(draggableTouchListener.currentY);
        }
    }

    protected void handleStartLocation(View view, FloatViewConfig config) {
        BehaviorConfig behaviorConfig = config.behaviorConfig;
        if (behaviorConfig == null) {
            return;
        }
        //处理展示的位置 x,y
        if (behaviorConfig.x != Float.MIN_VALUE) {
            view.setX(behaviorConfig.x);
        }
        if (behaviorConfig.y != Float.MIN_VALUE) {
            view.setY(behaviorConfig.y);
        }
    }


    /**
     * One instance per draggable config, shared by all its views, so the last drag position
     * carries over to the view in the next activity.
     */
    protected static class DraggableTouchListener implements View.OnTouchListener {
        private float relativeX;  //点击的位置与控件位置X差值 为了移动
        private float relativeY; //点击的位置与控件位置Y差值 为了移动
        private float downX; // 点击的位置 判断是否为单击事件
        private float downY; //点击的位置 判断是否为单击事件
        private float currentX = Float.MIN_VALUE;
        private float currentY = Float.MIN_VALUE;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    //按下元素时，更新relvieX、relativeY
                    relativeX = motionEvent.getRawX() - view.getX();
                    relativeY = motionEvent.getRawY() - view.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //拖动元素时，利用relativeX、relativeY，与手指位置，更新元素位置
                    currentX = motionEvent.getRawX() - relativeX;
                    currentY = motionEvent.getRawY() - relativeY;
                    view.setX(currentX);
                    view.setY(currentY);
                    break;
                case MotionEvent.ACTION_UP:
                    //判断手指抬起位置，与按下位置差异，如果小于阈值执行单击事件
                    if (Math.abs(motionEvent.getRawX() - downX) <= DRAG_THRESHOLD
                            && Math.abs(motionEvent.getRawY() - downY) <= DRAG_THRESHOLD) {
                        //触发单击事件
                        view.performClick();
                    }
                    break;
            }
            // Every event is consumed, so clicks reach the view only through the performClick call
            // above.
            return true;
        }

    }

    /**
     * Start position and drag switch; x and y default to Float.MIN_VALUE, meaning no start
     * position is applied.
     */
    public static class BehaviorConfig {
        public float y = Float.MIN_VALUE;
        public float x = Float.MIN_VALUE;
        public boolean draggable;
    }

    protected void checkConfig(FloatViewConfig config, Activity activity) {
        // Skips configs already removed from the list, which also stops a posted check from
        // attaching a view after removeConfig finished.
        if (config == null || activity == null || !mConfigs.contains(config)) {
            return;
        }
        if (config.activityClassName != null
                && !config.activityClassName.equals(activity.getClass().getName())) {
            return;
        }
        View view = config.addedActivities.get(activity);
        // First visit to this activity: create, place, enable dragging, then attach with
        // wrap-content size and record it; a null view from the creator adds nothing and a later
        // start tries again.
        if (view == null) {
            view = config.viewCreator.onCreateView(activity);
            if (view == null) {
                return;
            }
            handleStartLocation(view, config);
            enableDraggableFeature(view, config);
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
            viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            config.addedActivities.put(activity, view);
        } else {
            // Already attached, as when an activity restarts: only reapply the shared drag
            // position, which may have changed in another activity.
            updateDraggableViewLocation(view, config);
        }
    }

}
