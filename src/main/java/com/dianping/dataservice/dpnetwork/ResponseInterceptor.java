package com.dianping.dataservice.dpnetwork;

/**
 * May replace each DP network answer before its handler gets it (null keeps it).
 */
public interface ResponseInterceptor {
    DPNetworkResponse processResponse(DPNetworkRequest request, DPNetworkResponse response);
}
