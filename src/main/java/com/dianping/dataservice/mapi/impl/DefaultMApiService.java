package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.cache.DataCache;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceHolder;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.monitor.MonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's mapi service: NormalMapiService's cache and dispatch, with every outgoing request
 * handed as an NV network Request to transferRequest (where subclasses sign it, add headers or
 * send it to another host) and then to the request's own ProcessRequestHandler or RequestProcessor.
 */
public class DefaultMApiService extends NormalMapiService {

    public DefaultMApiService(Context context) {
        super(context);
    }

    private volatile UnauthorizedListener unauthorizedListener;
    private volatile UpdateNewTokenListener updateNewTokenListener;

    public void setUnauthorizedListener(UnauthorizedListener listener) {
        this.unauthorizedListener = listener;
    }

    public void setUpdateNewTokenListener(UpdateNewTokenListener listener) {
        this.updateNewTokenListener = listener;
    }

    /** The cache the answers are kept in. */
    public DataCache cache() {
        return getCacheService();
    }

    /** Forgets resolved addresses; requests resolve hosts through the system each time here. */
    public void resetLocalDns() {
    }

    /** The device id the requests carry, from the configured provider (null when none). */
    public String getDpid() {
        try {
            return MApiServiceHolder.getProvider().dpid(false);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public MonitorService getMonitor() {
        return NVGlobal.monitorService();
    }

    /**
     * Tells the token listeners what an answer says of the token: a new token in its
     * "pragma-newtoken" header, and a refused token (status 401).
     */
    @Override
    protected void onHttpResponse(MApiRequest request, int statusCode, List<NameValuePair> headers) {
        String newToken = null;
        if (headers != null) {
            for (NameValuePair p : headers) {
                if ("pragma-newtoken".equalsIgnoreCase(p.getName())) {
                    newToken = p.getValue();
                }
            }
        }
        if (newToken != null && updateNewTokenListener != null) {
            updateNewTokenListener.onUpdateNewToken(newToken);
        }
        if (statusCode == 401 && unauthorizedListener != null) {
            unauthorizedListener.onUnauthorized(newToken);
        }
    }

    /** Changes a request before it is sent; unchanged here. */
    protected Request transferRequest(Request request) {
        return request;
    }

    @Override
    protected HttpRequest transferHttpRequest(MApiRequest origin, HttpRequest httpRequest) {
        HashMap<String, String> headers = new HashMap<>();
        List<NameValuePair> common = null;
        try {
            common = MApiServiceHolder.getProvider().getHeaders();
        } catch (IllegalStateException e) {
            // no provider configured: no common headers
        }
        addAll(headers, common);
        addAll(headers, httpRequest.headers());
        Request request = new Request.Builder()
                .url(httpRequest.url())
                .method(httpRequest.method())
                .input(httpRequest.input())
                .headers(headers)
                .timeout((int) httpRequest.timeout())
                .build();
        request = transferRequest(request);
        if (origin instanceof BasicMApiRequest && ((BasicMApiRequest) origin).getProcessRequestHandler() != null) {
            request = ((BasicMApiRequest) origin).getProcessRequestHandler().processRequest(request);
        }
        if (origin instanceof SecureMApiRequest && ((SecureMApiRequest) origin).getProcessor() != null) {
            request = ((SecureMApiRequest) origin).getProcessor().processRequest(request);
        }
        List<NameValuePair> out = new ArrayList<>();
        for (Map.Entry<String, String> e : request.headers().entrySet()) {
            out.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return new BasicHttpRequest(request.url(), request.method(), request.input(), out, request.timeout(),
                request.proxy(), false);
    }

    private static void addAll(HashMap<String, String> to, List<NameValuePair> from) {
        if (from != null) {
            for (NameValuePair p : from) {
                to.put(p.getName(), p.getValue());
            }
        }
    }
}
