package com.dianping.prefetch;

/**
 * Where the prefetch of one request key stands: running, answered, answered with an error
 * (REQUEST_FAIL), or broken off by an exception.
 */
enum PrefetchStatus {
    FETCHING,
    SUCCESS,
    ERROR,
    FAIL
}
