/*
 * Collects in-memory debug data about prefetching and switches the floating debug service on and
 * off. The static side keeps the debug-open switch: init reads it once from storage, toggle flips
 * it and starts or stops PrefetchDebugService, and resumeIfOpen restarts the service if the switch
 * was left on. The singleton gathers prefetch models, hit counts, log entries and request maps,
 * which the debug fragments read directly. An activity-resume callback closes the current batch of
 * models into pageList and sets pendingNewPage. The next addRequestPair or beginPage uses that
 * flag to reset the request logs for the new page, and commitRequests moves staged requests into
 * requestLog.
 */
package com.dianping.prenetwork.debug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dianping.prenetwork.PrefetchManager;
import com.dianping.prenetwork.PrefetchModel;
import com.meituan.android.cipstorage.m;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugMonitor {

    /**
     * Created lazily by getInstance and shared by the fragments and the recording calls.
     */
    private static DebugMonitor instance;

    /**
     * Static, so toggle and resumeIfOpen can use it without the singleton; it is loaded by init
     * and written back in toggle.
     */
    private static boolean debugOpen = false;
    /**
     * Set when an activity resumes with a non-empty batch, and cleared by the first addRequestPair
     * or beginPage that follows.
     */
    private static boolean pendingNewPage = false;
    /**
     * Stays null until init runs, so a non-null value means the switch has already been loaded and
     * init does nothing more.
     */
    private static m storage = null;

    // 页面列表
    private List<List<PrefetchModel>> pageList = new ArrayList<>();

    // 命中次数
    private List hitCounts = new ArrayList<>();
    /**
     * Hits for the batch still being collected; onActivityResumed appends it to hitCounts and sets
     * it back to 0.
     */
    private int hitCount = 0;

    // 模型列表
    private List<PrefetchModel> prefetchModels = new ArrayList<>();

    // 日志列表
    private List<LogEntry> logEntries = new ArrayList<>();

    // 当前页面
    public String currentPage = null;

    // 前置和正式请求
    public List<Map> requestLog = new ArrayList<>();
    /**
     * addRequestPair appends maps two at a time, so the even indices hold s1 and the odd ones hold
     * s2; MismatchFragment's labels depend on this once commitRequests copies them over.
     */
    public List<Map> pendingRequests = new ArrayList<>();

    static {
        com.meituan.android.paladin.b.a("d86c17ccd190c85126ab20b59d22305d");
    }

    // 单例
    public static synchronized DebugMonitor getInstance() {
        // The method is synchronized, so two threads calling at once cannot each create their own
        // instance.
        if (instance == null) {
            instance = new DebugMonitor();
        }
        return instance;
    }

    public static void init(Context context) {
        if (storage == null) {
            storage = m.a(context, "prenetwork_debug", 2);
            debugOpen = storage.b("debug_open", false);
        }
    }

    public static void toggle(Context context) {
        init(context);
        // The service is started or stopped before the flag changes, and the new value is then
        // written back. For example, if the switch is off, this starts the service, sets debugOpen
        // to true and stores true.
        if (debugOpen) {
            stopDebugService(context);
            debugOpen = false;
        } else {
            startDebugService(context);
            debugOpen = true;
        }
        // Storing the value lets init and resumeIfOpen see the same switch state in a later
        // process.
        storage.a("debug_open", debugOpen);
    }

    public static void resumeIfOpen(Context context) {
        if (PrefetchManager.getInstance().debugMode) {
            init(context);
            // If the switch was left on, the service restarts with no user action, but only while
            // PrefetchManager's debugMode is set.
            if (debugOpen) {
                startDebugService(context);
            }
        }
    }

    public static void startDebugService(Context context) {
        if (PrefetchManager.getInstance().debugMode) {
            // A failed start is printed and swallowed, and toggle still records the switch as
            // open.
            try {
                context.startService(new Intent(context, PrefetchDebugService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopDebugService(Context context) {
        if (PrefetchManager.getInstance().debugMode) {
            context.stopService(new Intent(context, PrefetchDebugService.class));
        }
    }

    public static void openSettingsPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("prenetwork://setting"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public void registerActivityCallbacks(Context context) {
        if (PrefetchManager.getInstance().debugMode) {
            // The cast assumes the application context is the Application object.
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only a non-empty batch is closed, so resuming an activity with no recorded
                    // models leaves pageList and pendingNewPage as they were. Example: three
                    // models and two hits, then a resume, adds a three-item list to pageList and 2
                    // to hitCounts, then resets both counters.
                    if (prefetchModels.size() > 0) {
                        pageList.add(prefetchModels);
                        // A fresh list is assigned instead of clearing the old one, because
                        // pageList still holds that reference.
                        prefetchModels = new ArrayList<>();
                        hitCounts.add(hitCount);
                        hitCount = 0;
                        pendingNewPage = true;
                    }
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
            });
        }
    }

    public void addModel(PrefetchModel model) {
        if (PrefetchManager.getInstance().debugMode) {
            prefetchModels.add(model);
        }
    }

    public void incrementHitCount(boolean isHit) {
        // A false argument changes nothing. This method is not gated on debugMode.
        if (isHit) {
            hitCount++;
        }
    }

    public void addLogEntry(String s) {
        if (PrefetchManager.getInstance().debugMode) {
            // The LogEntry takes its timestamp when it is created, which LogFragment later sorts
            // on.
            logEntries.add(new LogEntry(s));
        }
    }

    public void addRequestPair(String page, Map s1, Map s2) {
        if (PrefetchManager.getInstance().debugMode) {
            // On the first pair after a page change, the page name is recorded and both request
            // lists are replaced before the pair is added.
            if (pendingNewPage) {
                pendingNewPage = false;
                currentPage = page;
                requestLog = new ArrayList<>();
                pendingRequests = new ArrayList<>();
            }
            pendingRequests.add(s1);
            pendingRequests.add(s2);
        }
    }

    public void beginPage(String page) {
        // Staged requests are always dropped here, but requestLog is reset only when a new page is
        // pending.
        pendingRequests = new ArrayList<>();
        if (pendingNewPage) {
            pendingNewPage = false;
            currentPage = page;
            requestLog = new ArrayList<>();
        }
    }

    public void commitRequests() {
        if (PrefetchManager.getInstance().debugMode) {
            // A new list is assigned after copying, so later addRequestPair calls do not change
            // what was committed.
            requestLog.addAll(pendingRequests);
            pendingRequests = new ArrayList<>();
        }
    }

    /**
     * These getters return the lists held here, so callers see later additions.
     */
    public List<List<PrefetchModel>> getPageList() {
        return pageList;
    }

    public List<PrefetchModel> getPrefetchModels() {
        return prefetchModels;
    }

    public int getHitCount() {
        return hitCount;
    }

    public List<LogEntry> getLogEntries() {
        return logEntries;
    }

    /**
     * Inner, non-static entry. timeMillis comes from System.currentTimeMillis when the entry is
     * created.
     */
    class LogEntry {

        long timeMillis;
        String message;

        public LogEntry(String s) {
            timeMillis = System.currentTimeMillis();
            message = s;
        }
    }
}
