package com.dianping.gcoptimize;

/**
 * A page (its context) that holds backend data fetched ahead for its modules: the answer kept for a
 * module's request (module name, full URL, method), or none.
 */
public interface BFFPreloadProvider {
    String getPreloadData(String jsName, String url, String method);
}
