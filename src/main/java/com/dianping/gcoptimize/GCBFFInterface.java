/*
 * Single-method contract returning business data text for an id, params and type.
 */
package com.dianping.gcoptimize;

public interface GCBFFInterface {
    public String getBusinessData(String id, String params, String type);
}
