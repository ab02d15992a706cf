package com.dianping.dataservice;

/**
 * A request that a RequestService runs; it is known by its url.
 */
public interface Request {
    String url();
}
