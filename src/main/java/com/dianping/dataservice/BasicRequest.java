/*
 * Immutable request known only by its url, which url(), getUrl() and toString() all return as
 * given, null included.
 */
package com.dianping.dataservice;

/**
 * A request that holds only its url.
 */
public class BasicRequest implements Request2 {

    private final String url;

    public BasicRequest(String url) {
        this.url = url;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
