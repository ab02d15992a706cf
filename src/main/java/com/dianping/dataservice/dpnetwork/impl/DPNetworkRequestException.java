/*
 * Checked exception carrying a failed DPNetworkResponse, returned by response(); it sets no
 * message of its own.
 */
package com.dianping.dataservice.dpnetwork.impl;

import com.dianping.dataservice.dpnetwork.DPNetworkResponse;

public class DPNetworkRequestException extends Exception {

    private DPNetworkResponse failResp;

    public DPNetworkRequestException(DPNetworkResponse resp) {
        this.failResp = resp;
    }

    public DPNetworkResponse response() {
        return failResp;
    }


}
