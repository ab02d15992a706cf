package com.dianping.dataservice;

/**
 * A response read as a pair: the first value is the result, the second the error.
 */
public interface Response2 {
    default Object getFirst() {
        return getResult();
    }

    default Object getSecond() {
        return null;
    }

    default Object getResult() {
        return getFirst();
    }
}
