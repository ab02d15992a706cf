/*
 * Hook interface whose two methods each receive an MApiRequest, registered through MCNetwork.
 */
package com.meituan.doraemon.api.net.request;

import com.dianping.dataservice.mapi.MApiRequest;

public interface IMapiCallback {
    void before(MApiRequest mapiRequest);
    void after(MApiRequest mapiRequest);
}
