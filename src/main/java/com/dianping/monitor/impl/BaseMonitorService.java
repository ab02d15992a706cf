/*
 * Each pv, pv3 and pv4 overload fills in defaults and hands on to the next, down to pvCat. pvCat
 * samples the record, builds a CatModel and queues its line through add. add either posts the send
 * task at once or schedules it. send runs on the handler's daemon looper: it copies and clears the
 * shared pending list under the instance lock, then posts the lines over HTTP. Speed events live
 * in two maps keyed by event name. startEvent fills them, addEvent adds steps, and sendEvent turns
 * them into pv records.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dianping.monitor.MonitorService;
import com.dianping.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects monitor records (one tab-separated CatModel line each) and sends them in batches to
 * the CAT broker, on the daemon looper: when 50 are waiting, 15 seconds after the first one, or
 * on flush(). While suspended (the app is in the background) only flush() sends. A batch that
 * cannot be sent is kept for the next one.
 */
public abstract class BaseMonitorService implements MonitorService {

    public static boolean DEBUG = false;

    public static final String DEFAULT_URL = "https://catdot.merchant.example/broker-service/api/batch";

    /**
     * Sent as the record's version and as v in the upload URL's query.
     */
    private static final int VERSION = 7;
    private static final int BATCH_SIZE = 50;
    private static final long SEND_DELAY = 15000;

    protected final Context context;
    private final String url;
    private final int appId;
    private final String repeatKey;
    private final List<String> pending = new ArrayList<String>();
    /**
     * Built on the daemon looper, so every send runs on that thread rather than on the caller's.
     */
    private final Handler handler;
    private boolean suspending;
    /**
     * True while a delayed send is queued; send clears it, so the first record after a send
     * schedules a new delayed send.
     */
    private boolean scheduled;
    private long sendDelay = SEND_DELAY;
    private int crashMonitorTimes;

    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    public BaseMonitorService(Context context, int appId) {
        this(context, DEFAULT_URL, appId);
    }

    public BaseMonitorService(Context context, int appId, String repeatKey) {
        this(context, DEFAULT_URL, appId, repeatKey);
    }

    public BaseMonitorService(Context context, String url, int appId) {
        this(context, url, appId, null);
    }

    private BaseMonitorService(Context context, String url, int appId, String repeatKey) {
        this.context = context;
        this.url = url;
        this.appId = appId;
        this.repeatKey = repeatKey;
        this.handler = new Handler(DaemonLooper.getLooper());
    }

    /** The id of this device that the records carry. */
    protected abstract String getUnionid();

    /** 0 native, 1 web, 2 MRN. */
    protected int containerType() {
        return 0;
    }

    /** How long, in seconds, records wait before they are sent together. */
    public void setDuration(int seconds) {
        // Applies to sends scheduled after this call; e.g. 30 gives 30000 ms, and the long
        // multiply keeps large values from overflowing int.
        sendDelay = seconds * 1000L;
    }

    /** How many crash reports one run may send. */
    public void setCrashMonitorTimes(int times) {
        crashMonitorTimes = times;
    }

    public void setSuspending(boolean suspending) {
        this.suspending = suspending;
    }

    @Override
    public String getCommand(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        pv3(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, null);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int samplingRate) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, samplingRate);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra) {
        // A rate of 100 means the record is never dropped by sampling in pvCat.
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extra, 100);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra, int samplingRate) {
        pvCat(time, command, network, tunnel, code, 0, requestBytes, responseBytes, responseTime, ip, extra, samplingRate, null, null, null, null, null, null, null);
    }

    @Override
    public void pvCat(long time, String command, int network, int tunnel, int code, int businessCode, int requestBytes, int responseBytes, int responseTime,
                      String ip, String extra, int samplingRate, String sharkInfo, String s3, String s4, HashMap<String, String> tags,
                      HashMap<String, String> values, String s6, String s7) {
        if (command == null || command.length() == 0) {
            return;
        }
        // a sampled record is kept samplingRate times in a hundred
        if (samplingRate > 0 && samplingRate < 100 && Math.random() * 100 >= samplingRate) {
            return;
        }
        CatModel model = new CatModel();
        // A time of 0 means the record is stamped with the current time.
        model.time = time == 0 ? System.currentTimeMillis() : time;
        model.network = network;
        model.tunnel = tunnel;
        model.command = getCommand(command);
        model.code = code;
        model.businessCode = businessCode;
        model.requestBytes = requestBytes;
        model.responseBytes = responseBytes;
        model.responseTime = responseTime;
        model.ip = ip;
        model.system_Version = Build.VERSION.RELEASE;
        model.extra = extra;
        model.sharkInfo = sharkInfo;
        model.containerType = containerType();
        model.samplingRate = samplingRate;
        model.version = VERSION;
        model.catUploadInfo = new CatUploadInfo(url, appId);
        // The PvCat part is attached only when tags or values were given, so records from pv, pv3
        // and pv4 carry none.
        if (tags != null || values != null) {
            model.pvCat = new PvCat();
            model.pvCat.tags = tags;
            model.pvCat.values = values;
        }
        add(CatModel.getCatModle(model));
    }

    private synchronized void add(String line) {
        if (DEBUG) {
            Log.d("monitor", line);
        }
        pending.add(line);
        // A full batch is posted at once without waiting for the timer; while suspended nothing is
        // posted or scheduled, and lines only pile up until flush.
        if (pending.size() >= BATCH_SIZE && !suspending) {
            handler.post(sendTask);
        } else if (!scheduled && !suspending) {
            scheduled = true;
            handler.postDelayed(sendTask, sendDelay);
        }
    }

    private final HashMap<String, Long> eventStarts = new HashMap<String, Long>();
    private final HashMap<String, HashMap<String, Long>> eventSteps = new HashMap<String, HashMap<String, Long>>();

    /** Starts timing the speed event of a page (startTime in milliseconds), dropping its earlier steps. */
    public synchronized void startEvent(String event, long startTime) {
        eventStarts.put(event, startTime);
        // Replacing the step map drops the steps of an event that is started again.
        eventSteps.put(event, new HashMap<String, Long>());
    }

    /** Starts timing the speed event of a page now. */
    public void startEvent(String event) {
        startEvent(event, System.currentTimeMillis());
    }

    /** Marks that a started event reached the numbered step now. */
    public void addEvent(String event, int step) {
        addEvent(event, String.valueOf(step), System.currentTimeMillis());
    }

    /** Marks when a step of a started event was reached (an absolute time in milliseconds). */
    public synchronized void addEvent(String event, String step, long time) {
        HashMap<String, Long> steps = eventSteps.get(event);
        // Steps of an event that was never started, or was already sent, are ignored.
        if (steps != null) {
            steps.put(step, time);
        }
    }

    /**
     * Ends an event: one record a step, command "event.step", with the time from the event's start
     * to the step as its response time. An event that was not started sends nothing.
     */
    public void sendEvent(String event) {
        Long start;
        HashMap<String, Long> steps;
        // Both entries are removed together under the lock, so a second sendEvent for the same
        // event finds nothing and sends nothing.
        synchronized (this) {
            start = eventStarts.remove(event);
            steps = eventSteps.remove(event);
        }
        if (start == null || steps == null) {
            return;
        }
        for (java.util.Map.Entry<String, Long> step : steps.entrySet()) {
            // Each record is filed at the event's start time; e.g. a start of 1000 and a step at
            // 1350 give a response time of 350 ms.
            pv(start, event + "." + step.getKey(), 0, 0, 200, 0, 0, (int) (step.getValue() - start));
        }
    }

    @Override
    public void flush() {
        // Posted whether or not the service is suspended, so it is the only way records leave
        // while suspended; an empty list makes send return at once.
        handler.post(sendTask);
    }

    /** The records waiting to be sent. */
    public synchronized List<String> pendingRecords() {
        // A copy, so callers neither see later changes nor alter the live list.
        return new ArrayList<String>(pending);
    }

    private void send() {
        List<String> batch;
        synchronized (this) {
            scheduled = false;
            if (pending.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, so records added while the upload runs go into
            // the next batch.
            batch = new ArrayList<String>(pending);
            pending.clear();
        }
        StringBuilder content = new StringBuilder();
        for (String line : batch) {
            content.append(line).append('\n');
        }
        HttpURLConnection conn = null;
        try {
            String unionId = getUnionid();
            // A '?' already in url means the parameters are joined with '&'. A null unionId is
            // sent empty, and r is added only when a repeat key was given.
            String target = url + (url.contains("?") ? "&" : "?") + "v=" + VERSION + "&p=" + appId
                    + "&unionId=" + URLEncoder.encode(unionId == null ? "" : unionId, "UTF-8")
                    + (repeatKey == null ? "" : "&r=" + URLEncoder.encode(repeatKey, "UTF-8"));
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // The whole batch, one line per record, goes URL-encoded as the single form field c.
            out.write(("c=" + URLEncoder.encode(content.toString(), "UTF-8")).getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Any non-2xx status becomes an exception, so it takes the same path as a network
            // failure.
            if (status / 100 != 2) {
                throw new java.io.IOException("monitor upload failed: " + status);
            }
        } catch (Exception e) {
            Log.w("monitor", "cannot send " + batch.size() + " records: " + e);
            synchronized (this) {
                // The batch is put back at the front, so retried records stay ahead of those
                // queued during the attempt; they go out with the next send that a later add or
                // flush triggers.
                pending.addAll(0, batch);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
