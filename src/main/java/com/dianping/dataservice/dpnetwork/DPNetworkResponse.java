package com.dianping.dataservice.dpnetwork;

import com.dianping.dataservice.http.HttpResponse;

/**
 * The answer of the DP network: status code, headers, body (result), raw bytes and error.
 */
public interface DPNetworkResponse extends HttpResponse {
    byte[] rawData();
}
