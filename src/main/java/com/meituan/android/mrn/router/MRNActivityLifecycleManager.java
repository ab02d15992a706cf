/*
 * Records every activity created after the first getInstance call, as weak references kept in
 * creation order. An entry is removed when its activity is destroyed. The singleton registers
 * itself on the Application reached through AppContextGetter. Without that context it never
 * registers, and its list stays empty. All list access is synchronized, and readers get a snapshot
 * copy.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meituan.android.mrn.common.AppContextGetter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's live activities in the order they were created (the top one last), as the page
 * router lists and switches containers. It watches the application MRN was launched with, from
 * its first use on.
 */
public final class MRNActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile MRNActivityLifecycleManager sInstance;

    /**
     * Weak references keep the list from holding activities alive, so an entry's target may
     * already read null.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private MRNActivityLifecycleManager() {
    }

    public static MRNActivityLifecycleManager getInstance() {
        if (sInstance == null) {
            synchronized (MRNActivityLifecycleManager.class) {
                if (sInstance == null) {
                    MRNActivityLifecycleManager manager = new MRNActivityLifecycleManager();
                    Context context = AppContextGetter.getContext();
                    Context app = context == null ? null : context.getApplicationContext();
                    // Activities created before this registration never enter the list.
                    if (app instanceof Application) {
                        ((Application) app).registerActivityLifecycleCallbacks(manager);
                    }
                    // Published only after registering, so no caller gets an instance that missed
                    // the registration step.
                    sInstance = manager;
                }
            }
        }
        return sInstance;
    }

    /** A copy of the list, oldest first. */
    public synchronized List<WeakReference<Activity>> getActivityList() {
        // Callers iterate the copy without the lock; the references inside are shared, and their
        // targets can still clear.
        return new ArrayList<>(activities);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Also prunes references already cleared, e.g. [A, cleared, B] with B destroyed leaves
        // [A].
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity held = it.next().get();
            if (held == null || held == activity) {
                it.remove();
            }
        }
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
}
