/*
 * Extends the worker start/stop cycle with optional activity lifecycle observation. When a
 * subclass opts in and supplies an Application, onStart registers a static forwarder that passes
 * each platform lifecycle event to the matching overridable hook here, and onStop unregisters it.
 * The base onActivityStarted and setCurrentActivity record the latest activity through a weak
 * reference, which getCurrentActivity reads back. With the defaults (no application, no
 * monitoring) nothing is registered and every hook does nothing.
 */
package com.meituan.android.mrn.logCollector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public abstract class BaseActivityLifecycleWorker extends BaseWorker {

    /**
     * Set only in onStart when monitoring is enabled and an application is available; onStop
     * passes this same instance to unregister so the pairing matches.
     */
    private ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * Weakly held so the worker does not keep a finished activity from being garbage collected;
     * get() returns null once it has been.
     */
    private WeakReference<Activity> mCurrentActivity;

    @Override
    protected void onStart() {
        super.onStart();
        // Both conditions must hold: subclasses turn monitoring on by overriding
        // needMonitorActivityLifecycle and provide the Application by overriding getApplication;
        // with either default nothing is registered and onRegisterActivityLifecycleCallbacks is
        // not called.
        if (needMonitorActivityLifecycle()) {
            Application application = getApplication();
            if (application != null) {
                mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks(this);
                application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
                // Runs right after registration so a subclass can prepare the state its lifecycle
                // hooks write to.
                onRegisterActivityLifecycleCallbacks();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The application is looked up again rather than cached, so if it resolves to null now,
        // unregistering is skipped.
        Application application = getApplication();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    /**
     * The default null disables registration in onStart; subclasses override to return one.
     */
    protected Application getApplication() {
        return null;
    }

    /**
     * Opt-in switch, false by default.
     */
    protected boolean needMonitorActivityLifecycle() {
        return false;
    }

    protected void onRegisterActivityLifecycleCallbacks() {
    }

    /**
     * Returns null when no activity has been recorded yet or the recorded one has been collected.
     */
    protected Activity getCurrentActivity() {
        return mCurrentActivity != null ? mCurrentActivity.get() : null;
    }

    protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Replaces the recorded activity from outside the lifecycle events; passing null makes
     * getCurrentActivity return null.
     */
    public void setCurrentActivity(Activity activity) {
        this.mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * Each start event makes that activity the current one; a subclass that overrides this without
     * calling super loses the tracking.
     */
    protected void onActivityStarted(Activity activity) {
        this.mCurrentActivity = new WeakReference<>(activity);
    }

    protected void onActivityResumed(Activity activity) {
    }

    protected void onActivityPaused(Activity activity) {
    }

    protected void onActivityStopped(Activity activity) {
    }

    protected void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    protected void onActivityDestroyed(Activity activity) {
    }

    /**
     * Static nested class, so it holds no implicit outer reference; the worker is reached only
     * through mWorker, and each callback forwards its event unchanged when mWorker is non-null.
     */
    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private BaseActivityLifecycleWorker mWorker;

        ActivityLifecycleCallbacks(BaseActivityLifecycleWorker worker) {
            mWorker = worker;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mWorker != null) {
                mWorker.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (mWorker != null) {
                mWorker.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mWorker != null) {
                mWorker.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mWorker != null) {
                mWorker.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mWorker != null) {
                mWorker.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (mWorker != null) {
                mWorker.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mWorker != null) {
                mWorker.onActivityDestroyed(activity);
            }
        }
    }
}
