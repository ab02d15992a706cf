package com.sankuai.xm.network.httpurlconnection.merge;

import com.sankuai.xm.network.Request2;

/**
 * Folds requests that share a key into one: requests with the same key made within getTime()
 * milliseconds are merged into the earlier one.
 */
public interface MergeTask {
    void merge(Request2 laterRequest, Request2 request);

    String getKey();

    long getTime();
}
