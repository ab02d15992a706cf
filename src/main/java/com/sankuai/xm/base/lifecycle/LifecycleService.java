/*
 * Keeps a most-recent-first list of the app's started activities by listening to Application
 * activity callbacks, so that getTopActivity can return the foreground one. register must run
 * before anything is tracked, and it also stores the Application that other code reads through
 * getApplication. Start puts an activity at the front, resume moves it to the front, and stop
 * removes it. The nested LifecycleFragment forwards its own lifecycle events to a listener list,
 * passing its host Activity. It iterates over a locked snapshot of that list and clears the list
 * after onDestroy.
 */
package com.sankuai.xm.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

public class LifecycleService implements Application.ActivityLifecycleCallbacks {
    private Application application;
    /**
     * Index 0 is the top activity. The list is not synchronized and is changed only from the
     * lifecycle callbacks.
     */
    private List<Activity> activities = new ArrayList<>();

    static {
        b.a("559ecfd29331c95705d266397676f510");
    }

    private LifecycleService() {
    }

    private static final class SingletonHolder {
        private static final LifecycleService INSTANCE = new LifecycleService();
    }

    /**
     * The callbacks are registered only when the application context really is an Application.
     * Otherwise the method returns silently and getApplication stays null. Calling it twice
     * registers this object twice, so each start would insert the activity twice.
     */
    public void register(Context context) {
        final Context appContext = context.getApplicationContext();
        if (!(appContext instanceof Application)) {
            return;
        }

        this.application = (Application) appContext;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // There is no duplicate check here. For example, starting A and then B gives [B, A].
        activities.add(0, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The activity moves only when it is not already in front. remove does nothing when the
        // activity is absent, so a resume without a prior start still adds it. For example,
        // resuming A in [B, A] gives [A, B].
        if (activities.isEmpty() || activities.get(0) != activity) {
            activities.remove(activity);
            activities.add(0, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // ArrayList.remove(Object) drops only the first matching entry. For example, stopping A in
        // [A, B] leaves B on top.
        activities.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public Application getApplication() {
        return application;
    }

    /**
     * 获取当前应用内部最前排的Activity(即栈顶的Activity)
     *
     * @return 当前应用内部最前排的Activity
     */
    public Activity getTopActivity() {
        // Returns null before any start, or after every started activity has stopped.
        return activities.isEmpty() ? null : activities.get(0);
    }

    public static LifecycleService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A plain Fragment that relays each of its six lifecycle callbacks, after calling super, to
     * every non-null listener in the list.
     */
    public static class LifecycleFragment extends Fragment {
        private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null entries are skipped. Each test returns false for every listener.
            notifyListeners(new CollectionUtils2.Predicate<LifecycleListener>() {
                @Override
                public boolean test(LifecycleListener listener) {
                    if (listener != null) {
                        listener.onCreate(LifecycleFragment.this.getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            notifyListeners(new CollectionUtils2.Predicate<LifecycleListener>() {
                @Override
                public boolean test(LifecycleListener listener) {
                    if (listener != null) {
                        listener.onStart(LifecycleFragment.this.getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            notifyListeners(new CollectionUtils2.Predicate<LifecycleListener>() {
                @Override
                public boolean test(LifecycleListener listener) {
                    if (listener != null) {
                        listener.onResume(LifecycleFragment.this.getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onPause() {
            super.onPause();
            notifyListeners(new CollectionUtils2.Predicate<LifecycleListener>() {
                @Override
                public boolean test(LifecycleListener listener) {
                    if (listener != null) {
                        listener.onPause(LifecycleFragment.this.getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onStop() {
            super.onStop();
            notifyListeners(new CollectionUtils2.Predicate<LifecycleListener>() {
                @Override
                public boolean test(LifecycleListener listener) {
                    if (listener != null) {
                        listener.onStop(LifecycleFragment.this.getActivity());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            notifyListeners(new CollectionUtils2.Predicate<LifecycleListener>() {
                @Override
                public boolean test(LifecycleListener listener) {
                    if (listener != null) {
                        listener.onDestroy(LifecycleFragment.this.getActivity());
                    }
                    return false;
                }
            });

            // Clearing happens only after the destroy notification has gone out. It holds the same
            // lock as the snapshot, so no copy is half-taken.
            synchronized (this) {
                listeners.clear();
            }
        }

        private void notifyListeners(CollectionUtils2.Predicate<LifecycleListener> predicate) {
            final ArrayList<LifecycleListener> listenersCopy;
            synchronized (this) {
                // The copy is taken under the lock, but listeners are called outside it. A
                // callback can therefore change the shared list without causing a
                // ConcurrentModificationException and without calling out while the lock is held.
                listenersCopy = new ArrayList<>(listeners);
            }
            CollectionUtils2.iterateUntil(listenersCopy, predicate);
        }
    }
}
