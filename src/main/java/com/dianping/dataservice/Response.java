package com.dianping.dataservice;

/**
 * What a request gives back: its result on success, its error on failure.
 */
public interface Response {
    Object result();

    Object error();
}
