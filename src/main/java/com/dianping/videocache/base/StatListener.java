/*
 * Callback for per-URL loading statistics: start, stop and bytes fetched.
 */
package com.dianping.videocache.base;

public interface StatListener {

    void start(String url);

    void stop(String url);

    void track(String url, int length);

}
