/*
 * Contract for running DP network requests: exec delivers to a handler later, execSync blocks for
 * the response, and abort takes the request and handler pair that exec was given.
 */
package com.dianping.dataservice.dpnetwork;

import com.dianping.dataservice.RequestHandler;

/**
 * Runs DP network requests.
 */
public interface DPNetworkService {
    void exec(DPNetworkRequest request, RequestHandler<DPNetworkRequest, DPNetworkResponse> handler);

    DPNetworkResponse execSync(DPNetworkRequest request);

    void abort(DPNetworkRequest request, RequestHandler<DPNetworkRequest, DPNetworkResponse> handler, boolean mayInterruptIfRunning);
}
