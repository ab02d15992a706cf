/*
 * Records activity lifecycle events into a shared rolling log of the 20 newest entries and reports
 * foreground and background transitions to registered listeners. The singleton registers itself as
 * lifecycle callbacks on the Application taken from CrashReporter's context when it is
 * constructed, so getInstance must run before the events it should see. Each callback formats an
 * entry and passes it through logActivityEvent into addLog. onActivityStarted and
 * onActivityStopped also keep a weak reference to the most recently started activity, and a null
 * reference marks the app as backgrounded. getRecentLogs joins the log into one string.
 */
package com.meituan.crashreporter.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.crash.CrashExtraInfo;
import com.meituan.crashreporter.util.CommonUtils2;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    static {
        com.meituan.android.paladin.b.a("a428eb1e97e4fd3d2c0d6bc90c035f3d");
    }

    /**
     * Holds the class name of the last resumed activity, or of its page class when it is a
     * PaddingHolder that has one. It is empty until the first resume and is not cleared on pause
     * or stop.
     */
    public static String currentActivityName = "";
    private static ActivityLifecycleTracker instance;
    /**
     * Shared by every caller of addLog and guarded by the class lock, not by the instance.
     */
    private static LinkedList<String> recentLogs = new LinkedList<>();
    /**
     * Copy-on-write, so notifyForeground and notifyBackground iterate a snapshot, and a listener
     * added during a notification is not called for that event.
     */
    private final List<LifecycleListener> listeners;
    /**
     * Null means backgrounded. It starts as an empty reference rather than null, so the first
     * onActivityStarted after construction records the activity without calling onForeground.
     */
    private WeakReference<Activity> currentActivity;

    private ActivityLifecycleTracker() {
        this.listeners = new CopyOnWriteArrayList<>();
        this.currentActivity = new WeakReference<>(null);
        Context context = CrashReporter.getInstance().getContext();
        if ((context instanceof Application)) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
            return;
        }
        // Thrown from the constructor, so getInstance propagates it and leaves instance null, and
        // a later getInstance call tries again.
        throw new IllegalArgumentException("context参数必须是Application类型");
    }

    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleTracker.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored, and a listener added twice is notified twice.
     */
    public void addListener(LifecycleListener listener) {
        if (listener == null) {
            return;
        }
        this.listeners.add(listener);
    }

    public Activity getCurrentActivity() {
        // Returns null both while backgrounded and after the started activity has been garbage
        // collected.
        if (this.currentActivity == null) {
            return null;
        }
        return this.currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Entry shapes: with data x:y, extras {id=5} and flags 0x10000000 the entry is
        // create{data=x:y(extras=id:5,), flags=0x10000000}. With extras only it is
        // create(extras=id:5,), and with neither it is just create.
        StringBuilder event = new StringBuilder("create");
        Intent intent = activity.getIntent();
        String data = "";
        // A missing intent or data URI throws here and leaves data empty, which also skips the
        // brace and flags added below.
        try {
            data = intent.getData().toString();
        } catch (Throwable ignored) {
        }
        if (!TextUtils.isEmpty(data)) {
            event.append("{data=");
            event.append(data);
        }
        StringBuilder extrasBuilder = new StringBuilder();
        // A failure while reading extras stops the loop but keeps the pairs already appended. Each
        // pair ends with a comma, including the last one.
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Iterator<String> keys = extras.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extrasBuilder.append(key);
                    extrasBuilder.append(":");
                    extrasBuilder.append(extras.get(key));
                    extrasBuilder.append(",");
                }
            }
        } catch (Throwable ignored) {
        }
        String extrasText = extrasBuilder.toString();
        if (!TextUtils.isEmpty(extrasText)) {
            event.append("(extras=");
            event.append(extrasText);
            event.append(")");
        }
        // Closes the brace opened for data. Flags are read only here, where non-empty data means
        // the intent exists.
        if (!TextUtils.isEmpty(data)) {
            event.append(", flags=0x");
            event.append(Integer.toHexString(intent.getFlags()));
            event.append("}");
        }
        logActivityEvent(activity, event.toString());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logActivityEvent(activity, "destroy");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logActivityEvent(activity, "pause");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logActivityEvent(activity, "resume");
        currentActivityName = CommonUtils2.getActivityName(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logActivityEvent(activity, "start");
        // Only a start that follows the background-marking stop below triggers onForeground.
        if (this.currentActivity == null) {
            notifyForeground();
        }
        // Each start replaces the tracked activity, so only the newest started activity can later
        // trigger the background transition.
        this.currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logActivityEvent(activity, "stop");
        // Already backgrounded, so any further stops are only logged.
        if (this.currentActivity == null) {
            return;
        }
        // Only the stop of the most recently started activity counts as going to the background. A
        // stop of an older activity, or of one being recreated for a configuration change, is
        // ignored here.
        if (this.currentActivity.get() == activity && !activity.isChangingConfigurations()) {
            // Listeners are told before the reference is cleared. Clearing it is what lets the
            // next start report foreground.
            notifyBackground();
            this.currentActivity = null;
            CrashExtraInfo.onBackground(activity);
        }
    }

    private void notifyForeground() {
        Iterator<LifecycleListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onForeground();
        }
    }

    private void notifyBackground() {
        Iterator<LifecycleListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBackground();
        }
    }

    public static void addLog(String log) {
        synchronized (ActivityLifecycleTracker.class) {
            // keep only the 20 most recent entries
            while (recentLogs.size() >= 20) {
                recentLogs.poll();
            }
            recentLogs.offer(log);
        }
    }

    public static String getRecentLogs() {
        // Entries are joined oldest first, each followed by a semicolon. For example, entries a
        // and b give a;b; and no entries give an empty string.
        StringBuilder builder = new StringBuilder("");
        try {
            synchronized (ActivityLifecycleTracker.class) {
                Iterator<String> iterator = recentLogs.iterator();
                while (iterator.hasNext()) {
                    String log = iterator.next();
                    builder.append(log);
                    builder.append(";");
                }
            }
            return builder.toString();
        } catch (Throwable ignored) {
        }
        return "";
    }

    private static void logActivityEvent(Activity activity, String event) {
        if (activity != null) {
            // Entry format: the date and time as yyyy-MM-dd HH:mm:ss, a space, the activity's
            // runtime class name, @, its hashCode, _ and the event text. A null activity is not
            // logged.
            addLog(CommonUtils2.formatDate(new Date()) + " " + activity.getClass().getName() + "@"
                    + activity.hashCode() + "_" + event);
        }
    }
}
