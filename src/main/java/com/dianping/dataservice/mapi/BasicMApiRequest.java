/*
 * Adds one optional hook to BaseMApiRequest: a ProcessRequestHandler kept on the request.
 * DefaultMApiService.transferHttpRequest reads it and applies it to the outgoing NV Request right
 * after its own transferRequest step.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.ArchiveFactory;
import com.dianping.nvnetwork.Request;

import java.io.InputStream;
import java.util.List;

/**
 * The usual MApiRequest. A ProcessRequestHandler, when set, may change the request on its way out
 * (after the service's own changes).
 */
public class BasicMApiRequest<T> extends BaseMApiRequest<T> {

    /**
     * Its return value replaces the request passed in, and is what the service turns back into an
     * HttpRequest.
     */
    public interface ProcessRequestHandler {
        Request processRequest(Request request);
    }

    /**
     * Null by default, in which case the service sends the request as transferRequest left it.
     */
    private ProcessRequestHandler processRequestHandler;

    public BasicMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled,
                            List<NameValuePair> headers, long timeoutMS, ArchiveFactory<T> decoder) {
        super(url, method, body, cacheType, cacheEnabled, headers, timeoutMS, decoder);
    }

    public BasicMApiRequest(String url, String method, InputStream body, CacheType cacheType, boolean cacheEnabled,
                            List<NameValuePair> headers) {
        super(url, method, body, cacheType, cacheEnabled, headers);
    }

    public void setProcessRequestHandler(ProcessRequestHandler handler) {
        this.processRequestHandler = handler;
    }

    public ProcessRequestHandler getProcessRequestHandler() {
        return processRequestHandler;
    }
}
