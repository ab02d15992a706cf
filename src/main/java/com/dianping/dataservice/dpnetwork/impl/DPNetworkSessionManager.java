package com.dianping.dataservice.dpnetwork.impl;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.dpnetwork.DPNetworkRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The DP network's running requests, one session each, keyed by the request instance.
 */
public class DPNetworkSessionManager {

    /** One running request: its stage, handler and what its stages brought. */
    public static class Session {
        /** 0 finished, 1 in the cache, 2 on the network, 3 in the cache after the network failed. */
        public int status;
        public final DPNetworkRequest request;
        public final RequestHandler handler;
        public HttpResponse httpResponse;
        public HttpResponse cacheResponse;
        public byte[] writeToCache;
        public long startTime;
        public int requestBytes;

        Session(DPNetworkRequest request, RequestHandler handler) {
            this.request = request;
            this.handler = handler;
        }
    }

    private static final DPNetworkSessionManager INSTANCE = new DPNetworkSessionManager();

    private final ConcurrentHashMap<HttpRequest, Session> sessions = new ConcurrentHashMap<>();

    public static DPNetworkSessionManager getInstance() {
        return INSTANCE;
    }

    /** Starts a session; null when the same request instance is running already. */
    public Session addRequest(DPNetworkRequest request, RequestHandler handler) {
        Session s = new Session(request, handler);
        return sessions.putIfAbsent(request, s) == null ? s : null;
    }

    public Session getRequestSession(HttpRequest request) {
        return request == null ? null : sessions.get(request);
    }

    public void removeRequest(HttpRequest request, Session session) {
        sessions.remove(request, session);
    }
}
