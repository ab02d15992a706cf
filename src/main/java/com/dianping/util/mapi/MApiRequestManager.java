package com.dianping.util.mapi;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

/**
 * Sends requests through an MApi service.
 */
public class MApiRequestManager {

    private final MApiService service;

    public MApiRequestManager(MApiService service) {
        this.service = service;
    }

    /** Sends the request; the handler (a FullRequestHandle too hears its start and progress) hears its end. */
    public void addRequest(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        service.exec(request, handler);
    }

    /** Sends the request; the listener hears its end. */
    public void addRequest(MApiRequestSpec request, RequestListener2<MApiRequestSpec, MApiResponse> listener) {
        service.exec(request, listener);
    }
}
