package com.dianping.picasso.preload.monitor;

/**
 * The preloader's monitor hook: one report per request or download.
 */
public interface Monitor {
    void doMonitor(String api, int elapsedTime, int code, long length);
}
