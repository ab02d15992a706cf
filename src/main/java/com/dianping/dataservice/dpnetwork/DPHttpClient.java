/*
 * Implements Apache's HttpClient on top of DPNetworkService. Every execute overload ends in
 * execute(target, request, context), which copies the url, method, headers and body into a
 * BasicDPNetworkRequest with caching disabled, runs it synchronously and builds an Apache
 * BasicHttpResponse from the status, headers and byte[] body. The context and params are not used
 * in sending. The ResponseHandler overloads only apply the handler to the built response.
 */
package com.dianping.dataservice.dpnetwork;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.dpnetwork.impl.BasicDPNetworkRequest;
import com.dianping.dataservice.mapi.CacheType;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An Apache HttpClient whose requests go through the DP network service: each request is sent as
 * a DP network request and its answer comes back as an HttpResponse (a failure that brought no
 * status throws IOException).
 */
public class DPHttpClient implements HttpClient {

    private final DPNetworkService networkService;
    private final HttpParams params = new BasicHttpParams();

    public DPHttpClient(DPNetworkService networkService) {
        this.networkService = networkService;
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        // There is no connection manager, so callers get null here.
        return null;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // The HttpContext cast picks the context overload over the three-argument ResponseHandler
        // one, which a bare null would make ambiguous.
        return execute(null, request, (HttpContext) null);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return execute(null, request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return execute(target, request, (HttpContext) null);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        String uri = request.getRequestLine().getUri();
        // A target and a uri starting with a slash are joined as target.toURI() followed by the
        // uri. A uri that begins with "http", or any uri when there is no target, is sent
        // unchanged.
        String url = target != null && !uri.startsWith("http") ? target.toURI() + uri : uri;
        List<NameValuePair> headers = new ArrayList<>();
        for (Header h : request.getAllHeaders()) {
            headers.add(new BasicNameValuePair(h.getName(), h.getValue()));
        }
        InputStream body = null;
        if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
            // The entity's stream is handed on unread. The network service consumes it when it
            // sends the request.
            body = ((HttpEntityEnclosingRequest) request).getEntity().getContent();
        }
        DPNetworkResponse response = networkService.execSync(new BasicDPNetworkRequest(url,
                request.getRequestLine().getMethod(), body, CacheType.DISABLED, false, headers, 0, null));
        // A missing response or a status of zero or less means no HTTP answer came back. An
        // IOException error is rethrown as it is, and any other error is wrapped using its string
        // form, which is "null" when there is none.
        if (response == null || response.statusCode() <= 0) {
            Object error = response == null ? null : response.error();
            throw error instanceof IOException ? (IOException) error : new IOException(String.valueOf(error));
        }
        // The protocol is reported as HTTP/1.1 and the reason phrase is left null, whatever the
        // server sent.
        BasicHttpResponse out = new BasicHttpResponse(HttpVersion.HTTP_1_1, response.statusCode(), null);
        if (response.headers() != null) {
            for (NameValuePair p : response.headers()) {
                out.addHeader(p.getName(), p.getValue());
            }
        }
        Object result = response.result();
        // Only a byte[] result becomes the entity. Any other result leaves the response with no
        // entity.
        if (result instanceof byte[]) {
            out.setEntity(new ByteArrayEntity((byte[]) result));
        }
        return out;
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
        return handler.handleResponse(execute(request));
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException {
        return handler.handleResponse(execute(request, context));
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException {
        return handler.handleResponse(execute(target, request));
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException {
        return handler.handleResponse(execute(target, request, context));
    }
}
