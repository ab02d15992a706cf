/*
 * Keeps a list of float view configs and adds each config's view to the window decor view of every
 * matching activity. Once registered with the Application, each activity start records that
 * activity as current and runs checkConfig for every config. checkConfig creates at most one view
 * per activity through the config's creator, sets its start position and, for draggable configs,
 * attaches one touch listener that the config shares across activities, so the last drag position
 * is restored on later starts. addConfig and removeConfig post their view work to the UI thread.
 * Activity destruction drops that activity from each matching config's map.
 */
package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * MRN 全局悬浮型View 控制管理器
 */
public class FloatViewManager {
    /**
     * Last started activity, held weakly; addConfig and removeConfig use it when they get no
     * activity.
     */
    protected WeakReference<Activity> mCurrentActivity;
    /**
     * Guards against registering the lifecycle callbacks twice.
     */
    protected boolean mRegistered = false;
    /**
     * checkConfig ignores configs not in this list, so a config removed before its posted check
     * runs adds no view.
     */
    protected List<FloatViewConfig> mConfigs = new LinkedList<>();

    static {
        PaladinResources.register("d06d941674f64df6c8c0cb7734e32ee9");
    }

    /**
     * Shared instance created at class load; the constructor is protected, so only subclasses or
     * this package can make others.
     */
    protected static FloatViewManager mInstance = new FloatViewManager();

    public static FloatViewManager getInstance() {
        return mInstance;
    }

    protected FloatViewManager() {

    }

    /**
     * Only the started and destroyed callbacks have bodies.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        // Runs again when the user returns to an activity, which is why checkConfig restores the
        // drag position of an existing view instead of making a new one.
        @Override
        public void onActivityStarted(final Activity activity) {
            if (activity == null) {
                return;
            }
            mCurrentActivity = new WeakReference<>(activity);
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
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        // Only configs that target every activity or this activity's class lose their map entry;
        // the map is weak-keyed, so a collected activity's entry would also disappear on its own.
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == null) {
                return;
            }
            for (FloatViewConfig config : mConfigs) {
                if (config == null) {

                } else if (config.activityClassName == null || config.activityClassName.equals(activity.getClass().getName())) {
                    config.addedActivities.remove(activity);
                }
            }
        }
    };

    /**
     * A null application leaves mRegistered false, so a later call can still register.
     */
    public void register(Application application) {
        if (mRegistered) {
            return;
        }
        if (application != null) {
            application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mRegistered = true;
        }
    }

    public void addConfig(FloatViewConfig config) {
        addConfig(config, null);
    }

    /**
     * The config is listed at once, but the view is built later on the UI thread; if no activity
     * is given and none has started, checkConfig returns on null and the view first appears at the
     * next activity start.
     */
    public void addConfig(final FloatViewConfig config, Activity activity) {
        if (config == null) {
            return;
        }
        mConfigs.add(config);
        // The given activity wins; the weakly held current activity is used only when the argument
        // is null.
        final Activity finalCurrentActivity = activity == null && mCurrentActivity != null ? mCurrentActivity.get() : activity;
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkConfig(config, finalCurrentActivity);
            }
        });
    }

    /**
     * A config that never attached a view is removed from the list right away; otherwise its views
     * are detached and the config is dropped later on the UI thread.
     */
    public void removeConfig(final FloatViewConfig config, Activity activity) {
        if (config == null) {
            return;
        }
        if (!mConfigs.contains(config)) {
            return;
        }
        if (activity == null && mCurrentActivity != null) {
            activity = mCurrentActivity.get();
        }
        // An unlisted config returns earlier, so views are only removed for configs this manager
        // added.
        if (config.addedActivities == null || config.addedActivities.size() == 0) {
            mConfigs.remove(config);
            return;
        }

        final Activity finalActivity = activity;
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view in the target activity is removed explicitly, whether or not that
                // activity is finishing; the loop then covers every other activity still in the
                // map.
                if (finalActivity != null) {
                    View view = config.addedActivities.get(finalActivity);
                    if (view != null) {
                        ((ViewGroup) finalActivity.getWindow().getDecorView()).removeView(view);
                    }
                }

                for (Map.Entry<Activity, View> entry : config.addedActivities.entrySet()) {
                    View view = entry.getValue();
                    Activity key = entry.getKey();
                    // Finishing activities are skipped, and the clear below drops their entries
                    // anyway.
                    if (view != null && key != null && !key.isFinishing()) {
                        ViewGroup vg = (ViewGroup) key.getWindow().getDecorView();
                        if (vg != null) {
                            vg.removeView(view);
                        }
                    }
                }
                config.addedActivities.clear();
                mConfigs.remove(config);
            }
        });
    }

    public void removeConfig(FloatViewConfig config) {
        removeConfig(config, null);
    }

    /**
     * Only configs built with a draggable BehaviorConfig have a listener; one listener serves all
     * of the config's views, so a drag in one activity sets the position used in the next.
     */
    protected void enableDraggableFeature(final View view, final FloatViewConfig config) {
        if (config == null || config.draggableListener == null) {
            return;
        }
        view.setOnTouchListener(config.draggableListener);
        updateDraggableViewLocation(view, config);
    }

    protected void updateDraggableViewLocation(View view, FloatViewConfig config) {
        DraggableTouchListener listener = config.draggableListener;
        if (listener == null) {
            return;
        }
        // Float.MIN_VALUE means no move event yet, so an undragged view keeps its start position.
        if (listener.currentX != Float.MIN_VALUE) {
            view.setX(listener.currentX);
        }
        if (listener.currentY != Float.MIN_VALUE) {
            view.setY(listener.currentY);
        }
    }

    /**
     * Each coordinate left at Float.MIN_VALUE is skipped; this runs before the drag position is
     * applied, so once the view has been dragged the drag position wins.
     */
    protected void handleStartLocation(final View view, FloatViewConfig config) {
        BehaviorConfig behaviorConfig = config.behaviorConfig;
        if (behaviorConfig == null) {
            return;
        }
        if (behaviorConfig.x != Float.MIN_VALUE) {
            view.setX(behaviorConfig.x);
        }
        if (behaviorConfig.y != Float.MIN_VALUE) {
            view.setY(behaviorConfig.y);
        }
    }

    /**
     * Runs on the UI thread, both from the lifecycle callback and from posted runnables; a null
     * activityClassName matches every activity, and otherwise the fully qualified class name from
     * getClass().getName() must match.
     */
    protected void checkConfig(FloatViewConfig config, Activity activity) {
        if (config == null || activity == null || !mConfigs.contains(config)) {
            return;
        }
        if (config.activityClassName == null || config.activityClassName.equals(activity.getClass().getName())) {
            View floatView = config.addedActivities.get(activity);
            if (floatView == null) {
                // If the creator returns null, nothing is recorded, so the next start of this
                // activity calls it again.
                floatView = config.viewCreator.onCreateView(activity);
                if (floatView != null) {
                    handleStartLocation(floatView, config);//设置View 的起始位置
                    enableDraggableFeature(floatView, config);//将可以拖动的监听绑定在View 上
                    ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
                    // Added last in the decor view with wrap-content size, so the view draws above
                    // the activity's content.
                    group.addView(floatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Recording the view here stops later checks from adding a second view to the
                    // same activity.
                    config.addedActivities.put(activity, floatView);
                }
            } else {
                //当View存在的时候如果View 是可以拖动的，那么恢复上次拖动后的位置
                updateDraggableViewLocation(floatView, config);
            }
        }
    }

    /**
     * x and y stay at Float.MIN_VALUE to mean "not set"; draggable is only read when a
     * FloatViewConfig is constructed, so changing it afterwards attaches no listener.
     */
    public static class BehaviorConfig {
        public float x = Float.MIN_VALUE;
        public float y = Float.MIN_VALUE;
        public boolean draggable;
    }

    /**
     * 可以拖动的View 必须应用OnTouchListener
     */
    protected static class DraggableTouchListener implements View.OnTouchListener {
        /**
         * The press position is kept for the click test, and the finger's offset from the view's
         * left and top keeps the grab point under the finger while moving.
         */
        private float downX, downY;
        private float relativeX, relativeY;
        /**
         * Last dragged position, read by the manager to restore views; Float.MIN_VALUE until the
         * first move.
         */
        private float currentX = Float.MIN_VALUE;
        private float currentY = Float.MIN_VALUE;

        /**
         * Example: the view is at x=100 and the press is at rawX=130, so relativeX=30; a move to
         * rawX=200 sets x to 170. A release within DRAG_THRESHOLD of the press on both axes counts
         * as a click and calls performClick. Every event returns true, so the view gets clicks
         * only through that call.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    relativeX = event.getRawX() - v.getX();
                    relativeY = event.getRawY() - v.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = event.getRawX() - relativeX;
                    currentY = event.getRawY() - relativeY;
                    v.setX(currentX);
                    v.setY(currentY);
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getRawX(), upY = event.getRawY();
                    if (Math.abs(upX - downX) <= DRAG_THRESHOLD && Math.abs(upY - downY) <= DRAG_THRESHOLD) {
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Compared against raw MotionEvent coordinates, which are screen pixels.
     */
    private static final int DRAG_THRESHOLD = 50;


    public static class FloatViewConfig {
        /**
         * key is activity, value is the view added to this activity's window.
         */
        Map<Activity, View> addedActivities = new WeakHashMap<>();
        /**
         * Null means the view goes into every activity.
         */
        private String activityClassName;
        private IViewCreator viewCreator;
        private BehaviorConfig behaviorConfig;
        /**
         * Non-null only when the BehaviorConfig passed at construction had draggable set.
         */
        private DraggableTouchListener draggableListener;

        public FloatViewConfig(IViewCreator viewCreator) {
            this(null, null, viewCreator);
        }

        public FloatViewConfig(String activityClassName, IViewCreator viewCreator) {
            this(activityClassName, null, viewCreator);
        }

        public FloatViewConfig(BehaviorConfig behaviorConfig, IViewCreator viewCreator) {
            this(null, behaviorConfig, viewCreator);
        }

        public FloatViewConfig(String activityClassName, BehaviorConfig behaviorConfig, IViewCreator viewCreator) {
            this.viewCreator = viewCreator;
            this.activityClassName = activityClassName;
            this.behaviorConfig = behaviorConfig;
            if (this.behaviorConfig != null && this.behaviorConfig.draggable) {
                draggableListener = new DraggableTouchListener();
            }
        }

    }

    /**
     * Called on the UI thread once for each matching activity that has no view yet.
     */
    public interface IViewCreator {
        View onCreateView(Activity activity);
    }
}
