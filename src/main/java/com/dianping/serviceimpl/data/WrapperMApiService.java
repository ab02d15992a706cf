/*
 * exec asks the subclass for the wrapped request, files a Sent under the caller's request in
 * running, then sends the wrapped one with that Sent as its handler. Sent drops the entry and
 * passes the result on under the original request; abort drops it too and aborts the wrapped
 * request with the same Sent. execSync wraps and sends with no entry, so abort has nothing to find
 * for it.
 */
package com.dianping.serviceimpl.data;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * An MApi service that sends each request through another service as the request wrap() makes of
 * it; the caller's handler hears the answer for its own request, and abort finds the one sent.
 */
public abstract class WrapperMApiService implements MApiService {

    private final MApiService service;
    /**
     * Keyed by the caller's request; every read and write holds the map's own lock.
     */
    private final Map<MApiRequest, Sent> running = new HashMap<MApiRequest, Sent>();

    private class Sent implements RequestHandler<MApiRequest, MApiResponse> {
        final MApiRequest original;
        final WrapperMApiRequest wrapped;
        final RequestHandler<MApiRequest, MApiResponse> handler;

        Sent(MApiRequest original, WrapperMApiRequest wrapped, RequestHandler<MApiRequest, MApiResponse> handler) {
            this.original = original;
            this.wrapped = wrapped;
            this.handler = handler;
        }

        @Override
        public void onRequestFinish(MApiRequest request, MApiResponse response) {
            // Dropping the entry before the handler runs means a handler that sends the same
            // request again keeps its new entry.
            done(original);
            if (handler != null) {
                handler.onRequestFinish(original, response);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest request, MApiResponse response) {
            done(original);
            if (handler != null) {
                handler.onRequestFailed(original, response);
            }
        }
    }

    public WrapperMApiService(MApiService service) {
        this.service = service;
    }

    /** The request to send in place of the given one. */
    public abstract WrapperMApiRequest wrap(MApiRequest request);

    @Override
    public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        WrapperMApiRequest wrapped = wrap(request);
        Sent sent = new Sent(request, wrapped, handler);
        synchronized (running) {
            // Filed before sending, so a result that comes back at once still finds and removes
            // its entry.
            running.put(request, sent);
        }
        service.exec(wrapped, sent);
    }

    @Override
    public MApiResponse execSync(MApiRequest request) {
        return service.execSync(wrap(request));
    }

    @Override
    public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        Sent sent;
        synchronized (running) {
            // A request that is not running, or has already finished or been aborted, finds
            // nothing, and nothing is aborted.
            sent = running.remove(request);
        }
        if (sent != null) {
            service.abort(sent.wrapped, sent, mayInterruptIfRunning);
        }
    }

    private void done(MApiRequest original) {
        synchronized (running) {
            running.remove(original);
        }
    }
}
