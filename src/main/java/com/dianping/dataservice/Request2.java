package com.dianping.dataservice;

/**
 * A request named by its url, in the getter form.
 */
public interface Request2 extends Request {
    default String getUrl() {
        return url();
    }
}
