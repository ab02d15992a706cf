/*
 * Tracks the windows of the resumed activity and of dialogs so their view trees can be walked for
 * tracking. An activity lifecycle callback holds the resumed activity weakly. For activities on
 * the TrackConfig page whitelist, it also wraps the window callback and starts a per-frame poll.
 * Each poll refreshes windowInfos from WindowUtils.collectWindowInfos and hands every root view to
 * ViewTreeWalker, repeating each frame until the activity's own decor root appears among them.
 * Dialogs refresh the list when shown or dismissed, pausing empties it, and the query methods read
 * it to find or test windows.
 */
package com.meituan.android.hplus.overwatch.track.window;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.hplus.overwatch.track.view.ViewTreeWalker;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class WindowMonitor {
    static {
        com.meituan.android.paladin.b.a("2c84b7b5254aff3e8ad5e6674f767b56");
    }

    /**
     * Volatile so that the double-checked getInstance publishes a fully constructed monitor to
     * other threads.
     */
    private static volatile WindowMonitor instance;

    private Choreographer choreographer;

    /**
     * Monitor used only by the constructor while it waits for the main thread to supply the
     * Choreographer.
     */
    private Object lock = new Object();

    /**
     * Re-posts itself every frame until hasRootWindowInfo finds the activity's decor root among
     * the collected windows. Once it is found, the loop stops on its own.
     */
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            WindowMonitor.this.refreshWindowInfos();
            if (!hasRootWindowInfo()) {
                choreographer.postFrameCallback(frameCallback);
            }
        }
    };

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    return;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    return;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The activity is held through a WeakReference, so every reader must allow
                    // get() to return null.
                    resumedActivity = new WeakReference<>(activity);

                    // User-action tracking is switched on only when requests are enabled and the
                    // activity's class name is on the whitelist. For any other activity it is
                    // switched off, so the flag follows whichever activity was resumed last.
                    if (TrackConfig.getInstance().isRequestEnabled()
                            && TrackConfig.getInstance()
                            .getPageWhitelist()
                            .contains(activity.getClass().getName())) {
                        TrackConfig.getInstance().setUserActionEnabled(true);
                        Window window = activity.getWindow();

                        WindowMonitor.this.wrapWindowCallback(window);
                        WindowMonitor.this.startFrameMonitor();
                    } else {
                        TrackConfig.getInstance().setUserActionEnabled(false);
                    }

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Clearing the reference makes later refreshes see a null activity and empty
                    // the list, so the windows of a paused activity are not reported.
                    if (resumedActivity != null) {
                        resumedActivity.clear();
                    }
                    windowInfos.clear();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    return;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    return;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    return;
                }

            };

    private WeakReference<Activity> resumedActivity = null;

    private final List<WindowInfo> windowInfos = new LinkedList<>();

    /**
     * Choreographer.getInstance is bound to the calling thread's looper. When the monitor is
     * created off the main thread, the lookup is posted to the main looper and the caller waits on
     * lock. The post is made while lock is held, and the runnable needs the same lock, which wait
     * releases. Because of this, notify cannot fire before wait has begun.
     */
    private WindowMonitor() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            choreographer = Choreographer.getInstance();
        } else {
            // The Choreographer has to be obtained on the main thread; block until it is set
            synchronized (lock) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            choreographer = Choreographer.getInstance();
                            lock.notify();
                        }
                    }
                });
                try {
                    lock.wait();
                } catch (InterruptedException e) {

                }
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized read skips locking once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static WindowMonitor getInstance() {
        if (instance == null) {
            synchronized (WindowMonitor.class) {
                if (instance == null) {
                    instance = new WindowMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Unregistering first means repeated calls leave the callbacks registered exactly once. When
     * requests are disabled, nothing is registered.
     */
    public void registerLifecycleCallbacks(Application application) {
        if (!TrackConfig.getInstance().isRequestEnabled()) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Keyed weakly by window, so an entry disappears once its window is no longer strongly
     * referenced elsewhere.
     */
    private Map<Window, Window.Callback> windowCallbacks = new WeakHashMap<>();

    /**
     * Both dialog hooks require request and motion tracking to be enabled. They then refresh so
     * that windowInfos reflects the dialog's window appearing or leaving.
     */
    public void onDialogShown(Dialog dialog) {
        if (!TrackConfig.getInstance().isRequestEnabled()) {
            return;
        }
        if (!TrackConfig.getInstance().isMotionEnabled()) {
            return;
        }
        Window window = dialog.getWindow();
        wrapWindowCallback(window);
        refreshWindowInfos();
    }

    public void onDialogDismissed(Dialog dialog) {
        if (!TrackConfig.getInstance().isRequestEnabled()) {
            return;
        }
        if (!TrackConfig.getInstance().isMotionEnabled()) {
            return;
        }
        Window window = dialog.getWindow();
        // Only the map entry is dropped; the wrapper stays installed as the window's callback.
        unwrapWindowCallback(window);
        refreshWindowInfos();
    }

    private void startFrameMonitor() {
        choreographer.postFrameCallback(frameCallback);
    }

    /**
     * A window that already carries a WindowCallbackWrapper is only recorded in the map, so
     * repeated resumes never stack wrappers around each other.
     */
    private void wrapWindowCallback(Window window) {
        Window.Callback callback = window.getCallback();
        if (callback instanceof WindowCallbackWrapper) {
            windowCallbacks.put(window, callback);
            return;
        }
        WindowCallbackWrapper wrapper = new WindowCallbackWrapper(callback);
        window.setCallback(wrapper);
        windowCallbacks.put(window, wrapper);
    }

    private void unwrapWindowCallback(Window window) {
        windowCallbacks.remove(window);
    }

    /**
     * Returns a copy, so later refreshes do not change a list a caller already holds.
     */
    public List<WindowInfo> getWindowInfos() {
        return new LinkedList<>(this.windowInfos);
    }

    public void refreshWindowInfos() {
        if (resumedActivity == null) {
            return;
        }
        Activity currentResumeActivity = resumedActivity.get();
        if (currentResumeActivity == null) {
            windowInfos.clear();
            return;
        }
        // The new list is collected before the old one is cleared, and the walk runs over the
        // local list. For example, an activity showing one dialog yields two shown roots, each
        // walked in the order collectWindowInfos returned them.
        List<WindowInfo> _windows = WindowUtils.collectWindowInfos(currentResumeActivity);
        windowInfos.clear();

        this.windowInfos.addAll(_windows);

        for (int i = 0; i < _windows.size(); i++) {
            WindowInfo windowInfo = _windows.get(i);
            ViewTreeWalker.getInstance().walk(windowInfo.view);
        }
    }

    /**
     * True when the activity's decor root view is the same object (==) as one of the collected
     * roots, which ends the frame loop. If the activity has been collected, the list is cleared
     * and false is returned.
     */
    private boolean hasRootWindowInfo() {
        if (resumedActivity == null) {
            return false;
        }
        Activity currentResumeActivity = resumedActivity.get();
        if (currentResumeActivity == null) {
            windowInfos.clear();
            return false;
        }

        View rootView = currentResumeActivity.getWindow().getDecorView().getRootView();
        for (int i = 0; i < windowInfos.size(); i++) {
            WindowInfo windowInfo = windowInfos.get(i);
            if (windowInfo.view == rootView) {
                return true;
            }
        }
        return false;
    }

    public Activity getResumedActivity() {
        if (resumedActivity == null) {
            return null;
        }
        return resumedActivity.get();
    }

    /**
     * Returns an empty string rather than null when no activity has been resumed or it has been
     * collected.
     */
    public String getResumedActivityName() {
        if (resumedActivity != null && resumedActivity.get() != null) {
            return resumedActivity.get().getClass().getName();
        }
        return "";
    }

    public WindowInfo findWindowInfo(View view) {
        for (WindowInfo windowInfo : windowInfos) {
            if (windowInfo.view == view) {
                return windowInfo;
            }
        }
        return null;
    }

    /**
     * A view counts as covered only when it is itself the root of a collected window whose type is
     * not TYPE_BASE_APPLICATION. A view that is no window root, or the activity's own base window,
     * gives true. For example, a dialog's decor view gives false.
     */
    public boolean isViewUncovered(View v) {
        for (WindowInfo windowInfo : windowInfos) {
            if (windowInfo.view == v) {
                if (windowInfo.layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }
}
