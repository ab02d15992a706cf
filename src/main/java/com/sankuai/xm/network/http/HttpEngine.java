package com.sankuai.xm.network.http;

/**
 * Opens HTTP connections; the system engine (SysHttpHelper) or one named in the manifest's
 * meta-data.
 */
public interface HttpEngine {
    HttpConnection connect(String url);
}
