package com.dianping.dataservice.cache;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestService;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;

/**
 * A store of answers keyed by request. exec finishes with a fresh cached answer and fails
 * otherwise (the failure's result is the expired answer, if any).
 */
public interface CacheService extends RequestService<HttpRequest, HttpResponse>, DataCache {

    /** Stores the answer with the time it was got. */
    boolean put(Request request, HttpResponse response, long time);

    /** Marks the stored answer as got at the given time. */
    boolean touch(Request request, long time);

    @Override
    void remove(Request request);

    @Override
    void clear();
}
