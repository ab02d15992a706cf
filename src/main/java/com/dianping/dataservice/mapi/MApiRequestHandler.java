package com.dianping.dataservice.mapi;

import com.dianping.dataservice.FullRequestHandle;

/**
 * Handler fixed to the MApiRequest and MApiResponse pair, with start and progress.
 */
public interface MApiRequestHandler extends FullRequestHandle<MApiRequest, MApiResponse> {
}
