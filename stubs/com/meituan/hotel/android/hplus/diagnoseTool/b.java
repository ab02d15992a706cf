package com.meituan.hotel.android.hplus.diagnoseTool;

import android.os.SystemClock;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's page diagnose tool (absent here; debug builds only): it keeps the
 * timeline of the page being diagnosed (page start, each network request's start and end, first
 * paint and first meaningful paint), and names each request it is told about.
 */
public class b {
    private static final b INSTANCE = new b();

    private final List<String> timeline = new ArrayList<>();
    private int requestCount;

    public static b e() {
        return INSTANCE;
    }

    /** A new page is diagnosed from now on; the old timeline is dropped. */
    public synchronized void a(String url) {
        timeline.clear();
        requestCount = 0;
        record("page " + url);
    }

    /** A request starts in another process; its name. */
    public synchronized String a(JSONObject request, String type) {
        return startRequest(request, type);
    }

    /** A request starts in this process; its name. */
    public synchronized String b(JSONObject request, String type) {
        return startRequest(request, type);
    }

    /** A request has ended. */
    public synchronized void a(String url, boolean fail) {
        record("network end " + url + (fail ? " failed" : ""));
    }

    /** The first content is on screen. */
    public synchronized void c() {
        record("fcp");
    }

    /** The first meaningful paint, with the number of nodes drawn then. */
    public synchronized void a(long treeNode) {
        record("fmp " + a.a + "ms nodes=" + treeNode);
    }

    private String startRequest(JSONObject request, String type) {
        String name = type + "#" + (++requestCount);
        record("network start " + name + " " + request);
        return name;
    }

    private void record(String event) {
        timeline.add(SystemClock.elapsedRealtime() + " " + event);
    }
}
