package com.dianping.dataservice.cache;

import com.dianping.dataservice.Request;

/**
 * The parts of a cache that its users clear: one request's answer, or all.
 */
public interface DataCache {
    void remove(Request request);

    void clear();
}
