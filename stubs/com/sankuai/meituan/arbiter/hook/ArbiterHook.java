package com.sankuai.meituan.arbiter.hook;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Stand-in for the maker's ArbiterHook SDK (absent here), which puts a hooked Instrumentation in
 * the process so that a chain of {@link MTInstrumentation}s sees every activity start and
 * creation. Here the hook goes into each activity as the host creates it (its Instrumentation is
 * wrapped before its onCreate; the process's own Instrumentation keeps its state), so every start
 * made from an activity runs down the chain, whose last link hands it to the process's
 * Instrumentation. As the host creates the activity itself, the chain's newActivity runs for it in
 * the form that is handed the class and the activity's parts, and its last link hands back the
 * activity the host made. Starts made from the application context do not pass the chain.
 */
public final class ArbiterHook {
    private static final String TAG = "ArbiterHook";

    /** The head of the chain; each link points to the next through its own mMTInstrumentation. */
    private static MTInstrumentation mMTInstrumentation;
    private static boolean ready;
    private static Application hooked;
    /** The activity the host is creating while the chain's newActivity runs for it. */
    private static final ThreadLocal<Activity> CREATING = new ThreadLocal<>();

    private ArbiterHook() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void injectInstrumentationHook(Context context) {
        Application app = (Application) (context instanceof Application ? context : context.getApplicationContext());
        if (app != hooked) {
            // straight into the platform's list: the hook must act before an activity's onCreate,
            // and an app may route its own registrations through a dispatcher of fewer callbacks
            try {
                Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                field.setAccessible(true);
                List<Application.ActivityLifecycleCallbacks> callbacks =
                        (List<Application.ActivityLifecycleCallbacks>) field.get(app);
                synchronized (callbacks) {
                    callbacks.add(new Installer());
                }
            } catch (ReflectiveOperationException e) {
                reportError("inject", e);
                return;
            }
            hooked = app;
        }
        ready = true;
    }

    public static synchronized boolean isReady() {
        return ready;
    }

    /**
     * Adds a link at the end of the chain. A link of a class already in the chain takes that link's
     * place: the app adds each once per start of its process, and a host that starts the app more
     * than once in one process would otherwise stack them.
     */
    public static synchronized void addMTInstrumentation(MTInstrumentation instrumentation) {
        if (instrumentation == null) {
            return;
        }
        MTInstrumentation previous = null;
        for (MTInstrumentation link = mMTInstrumentation; link != null; previous = link, link = link.mMTInstrumentation) {
            if (link.getClass() == instrumentation.getClass()) {
                instrumentation.mMTInstrumentation = link.mMTInstrumentation;
                if (previous == null) {
                    mMTInstrumentation = instrumentation;
                } else {
                    previous.mMTInstrumentation = instrumentation;
                }
                return;
            }
        }
        if (previous == null) {
            mMTInstrumentation = instrumentation;
        } else {
            previous.mMTInstrumentation = instrumentation;
        }
    }

    public static boolean isDebug() {
        return false;
    }

    public static void reportError(String key, Throwable e) {
        reportError(key, e, null);
    }

    public static void reportError(String key, Throwable e, Bundle extra) {
        Log.e(TAG, key + (extra != null ? " " + extra : ""), e);
    }

    static synchronized MTInstrumentation head() {
        return mMTInstrumentation;
    }

    /** Where the chain ends: the process's own Instrumentation. */
    static Instrumentation platform() {
        return ActivityThread.currentActivityThread().getInstrumentation();
    }

    /** The activity the host is creating, when the chain asks for one of its class. */
    static Activity creating(String className) {
        Activity activity = CREATING.get();
        return activity != null && activity.getClass().getName().equals(className) ? activity : null;
    }

    /** Wraps each activity's Instrumentation before its onCreate and lets the chain see its creation. */
    private static final class Installer implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            try {
                Field field = Activity.class.getDeclaredField("mInstrumentation");
                field.setAccessible(true);
                Object current = field.get(activity);
                if (current instanceof HookedInstrumentation || current == null) {
                    return;
                }
                field.set(activity, new HookedInstrumentation((Instrumentation) current));
            } catch (ReflectiveOperationException e) {
                reportError("inject", e);
                return;
            }
            MTInstrumentation head = head();
            if (head == null) {
                return;
            }
            CREATING.set(activity);
            try {
                head.newActivity(activity.getClass(), activity, null, activity.getApplication(), activity.getIntent(),
                        null, activity.getTitle(), activity.getParent(), null, null);
            } catch (Exception e) {
                reportError("newActivity", e);
            } finally {
                CREATING.remove();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
