/*
 * Declares a request handler for DPNetworkRequest and DPNetworkResponse with one extra method that
 * takes a request and its response and returns a DPNetworkResponse.
 */
package com.dianping.dataservice.dpnetwork;

import com.dianping.dataservice.RequestHandler;

public interface PreprocessorRequestHandler extends RequestHandler<DPNetworkRequest, DPNetworkResponse>
{
  public abstract DPNetworkResponse preprocessorResponse(DPNetworkRequest request, DPNetworkResponse response);
  
}
