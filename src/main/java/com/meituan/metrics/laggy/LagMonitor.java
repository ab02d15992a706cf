/*
 * Installs a printer on the main looper that times each message from its start line to its end
 * line, while a watchdog thread captures the main thread's stack if a message is still running
 * when the lag threshold passes. The printer and onMessageDone run on the main thread and
 * takeStack runs on the watchdog, with stuckStack carrying the stack between them. start can be
 * called again to change the settings, and the printer reads the fields live, but the thread and
 * printer are set up only once.
 */
package com.meituan.metrics.laggy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the main thread's messages: one that runs for the lag threshold or longer is reported as
 * lag, with the main thread's call stack (taken when the threshold passed) for at most the given
 * number of reports. With ANR on, a message running five seconds or more is reported as an ANR.
 */
public class LagMonitor {

    /**
     * Checked before the lag threshold, so a message of 5000 ms or more with ANR on is reported
     * once, as metrics_anr, and not also as lag.
     */
    private static final long ANR_THRESHOLD = 5000;

    private static volatile LagMonitor instance;

    private boolean started;
    private boolean lagEnabled;
    private boolean anrEnabled;
    private long lagThreshold;
    private int maxReportCallstackTimes;
    private int callstackReports;
    private long messageStart;
    private Handler watchdog;
    /**
     * Written on the watchdog thread and read on the main thread, hence volatile; null means no
     * stack was taken for the current message.
     */
    private volatile String stuckStack;

    private final Runnable takeStack = new Runnable() {
        @Override
        public void run() {
            StringBuilder stack = new StringBuilder();
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                stack.append("\n\tat ").append(element);
            }
            stuckStack = stack.toString();
        }
    };

    private LagMonitor() {
    }

    public static LagMonitor getInstance() {
        if (instance == null) {
            synchronized (LagMonitor.class) {
                if (instance == null) {
                    instance = new LagMonitor();
                }
            }
        }
        return instance;
    }

    public void start(boolean lagEnabled, long lagThreshold, int maxReportCallstackTimes) {
        start(lagEnabled, lagThreshold, maxReportCallstackTimes, false);
    }

    public synchronized void start(boolean lagEnabled, long lagThreshold, int maxReportCallstackTimes, boolean anrEnabled) {
        // A zero or negative threshold turns lag off; e.g. start(true, 0, 3) leaves lagEnabled
        // false.
        this.lagEnabled = lagEnabled && lagThreshold > 0;
        this.anrEnabled = anrEnabled;
        this.lagThreshold = lagThreshold;
        this.maxReportCallstackTimes = maxReportCallstackTimes;
        // The settings are stored before this check, so a later call changes the thresholds of the
        // monitor already running.
        if (started || (!this.lagEnabled && !anrEnabled)) {
            return;
        }
        started = true;
        HandlerThread thread = new HandlerThread("metrics lag watchdog");
        thread.start();
        watchdog = new Handler(thread.getLooper());
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                // Looper prints a line starting with >>>>> before it dispatches each message and
                // one starting with <<<<< after it.
                if (x.startsWith(">>>>>")) {
                    messageStart = SystemClock.uptimeMillis();
                    stuckStack = null;
                    if (callstackReports < LagMonitor.this.maxReportCallstackTimes) {
                        watchdog.postDelayed(takeStack, LagMonitor.this.lagThreshold);
                    }
                } else if (x.startsWith("<<<<<") && messageStart > 0) {
                    // Cancels the capture if it has not run yet: a 150 ms message with a 200 ms
                    // threshold gets no stack.
                    watchdog.removeCallbacks(takeStack);
                    onMessageDone(SystemClock.uptimeMillis() - messageStart);
                    messageStart = 0;
                }
            }
        });
    }

    private void onMessageDone(long cost) {
        if (anrEnabled && cost >= ANR_THRESHOLD) {
            report("metrics_anr", cost);
        } else if (lagEnabled && cost >= lagThreshold) {
            report("metrics_lag", cost);
        }
    }

    private void report(String category, long cost) {
        Map<String, Object> options = new HashMap<>();
        options.put("cost", cost);
        String message = "main thread message took " + cost + " ms";
        String stack = stuckStack;
        // Only reports that carry a stack count against maxReportCallstackTimes; once the count
        // reaches it, the printer also stops scheduling captures.
        if (stack != null && callstackReports < maxReportCallstackTimes) {
            callstackReports++;
            message += stack;
        }
        Babel.log(category, message, options);
    }
}
