/*
 * Holds a result and an error fixed at construction and exposes them twice: through result() and
 * error(), and as the first and second of a pair. Neither value is checked, so both may be null.
 */
package com.dianping.dataservice.impl;

import com.dianping.dataservice.Response;
import com.dianping.dataservice.Response2;

/**
 * A response of a result or an error.
 */
public class BasicResponse implements Response, Response2 {

    private final Object result;
    private final Object error;

    public BasicResponse(Object result, Object error) {
        this.result = result;
        this.error = error;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public Object error() {
        return error;
    }

    @Override
    public Object getFirst() {
        return result;
    }

    @Override
    public Object getSecond() {
        return error;
    }
}
