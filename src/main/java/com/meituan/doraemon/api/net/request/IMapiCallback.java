package com.meituan.doraemon.api.net.request;

import com.dianping.dataservice.mapi.g;

/**
 * Registered through MCNetwork.addMapiCallback and dropped again with removeMapiCallback.
 */
public interface IMapiCallback {
    void before(g mapiRequest);
    void after(g mapiRequest);
}
