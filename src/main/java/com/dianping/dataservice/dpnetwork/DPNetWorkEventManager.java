/*
 * Fans out each network-stage event to every registered IDPNetworkEvent, in the order they were
 * registered. The listeners sit in a CopyOnWriteArrayList, so registering or unregistering during
 * a dispatch is allowed, and a running loop keeps the snapshot taken when it began. A listener
 * that throws stops the dispatch to the listeners after it, and the exception reaches the caller.
 */
package com.dianping.dataservice.dpnetwork;

import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The DP network's event manager: each event goes to every registered listener.
 */
public class DPNetWorkEventManager implements IDPNetworkEventManager {

    /**
     * Each write copies the array and reads need no lock, which suits lists that change rarely and
     * are read on every event.
     */
    private final CopyOnWriteArrayList<IDPNetworkEvent> events = new CopyOnWriteArrayList<>();

    @Override
    public void registeEvent(IDPNetworkEvent event) {
        // Null is ignored, and addIfAbsent compares with equals, so a listener registered twice
        // still gets each event once.
        if (event != null) {
            events.addIfAbsent(event);
        }
    }

    @Override
    public void unregisteEvent(IDPNetworkEvent event) {
        // Removing a listener that is not registered leaves the list unchanged.
        events.remove(event);
    }

    @Override
    public void onStart(HttpRequest request) {
        for (IDPNetworkEvent e : events) {
            e.onStart(request);
        }
    }

    @Override
    public void onProgress(HttpRequest request) {
        for (IDPNetworkEvent e : events) {
            e.onProgress(request);
        }
    }

    @Override
    public void onFinish(DPNetworkRequest request, DPNetworkResponse response) {
        for (IDPNetworkEvent e : events) {
            e.onFinish(request, response);
        }
    }

    @Override
    public void onFailed(DPNetworkRequest request, DPNetworkResponse response, int type) {
        // The failure type is passed through unchanged, as are the tunnel and response time in the
        // fork events below.
        for (IDPNetworkEvent e : events) {
            e.onFailed(request, response, type);
        }
    }

    @Override
    public void abort(HttpRequest request) {
        for (IDPNetworkEvent e : events) {
            e.abort(request);
        }
    }

    @Override
    public void onCacheStart(HttpRequest request) {
        for (IDPNetworkEvent e : events) {
            e.onCacheStart(request);
        }
    }

    @Override
    public void onNetworkStart(HttpRequest request) {
        for (IDPNetworkEvent e : events) {
            e.onNetworkStart(request);
        }
    }

    @Override
    public void onCacheFinish(HttpRequest request, HttpResponse response) {
        for (IDPNetworkEvent e : events) {
            e.onCacheFinish(request, response);
        }
    }

    @Override
    public void onCacheFailed(HttpRequest request, HttpResponse response, int type) {
        for (IDPNetworkEvent e : events) {
            e.onCacheFailed(request, response, type);
        }
    }

    @Override
    public void onNetworkFinish(HttpRequest request, HttpResponse response) {
        for (IDPNetworkEvent e : events) {
            e.onNetworkFinish(request, response);
        }
    }

    @Override
    public void onNetworkFailed(HttpRequest request, HttpResponse response, int type) {
        for (IDPNetworkEvent e : events) {
            e.onNetworkFailed(request, response, type);
        }
    }

    @Override
    public void onForkFinish(HttpRequest request, HttpResponse response, int monitorTunnel, int respTime) {
        for (IDPNetworkEvent e : events) {
            e.onForkFinish(request, response, monitorTunnel, respTime);
        }
    }

    @Override
    public void onForkFailed(HttpRequest request, HttpResponse response, int monitorTunnel, int respTime) {
        for (IDPNetworkEvent e : events) {
            e.onForkFailed(request, response, monitorTunnel, respTime);
        }
    }
}
