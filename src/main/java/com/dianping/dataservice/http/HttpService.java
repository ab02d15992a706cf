/*
 * Lets one implementation serve two calling conventions: each default casts the request to the
 * other type, wraps the callback through Adapters and calls the other form. Because each pair of
 * defaults calls each other, an implementation must override one form of exec, execSync and abort.
 * Requests used this way must be both HttpRequest and Request2.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Adapters;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.RequestService;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.http.impl.BasicHttpResponse;

import java.util.List;

/**
 * Runs HttpRequests; the result of a response is the body's bytes.
 * <p>
 * Callers use it in two forms: HttpRequest with a RequestHandler (answers are HttpResponse), or
 * Request2 with a RequestListener2 (answers are Response2). An implementation overrides one form;
 * the other reaches it through these defaults.
 */
public interface HttpService extends RequestService<HttpRequest, HttpResponse> {

    /** Response2 answers as HttpResponse. */
    Adapters.Converter TO_HTTP_RESPONSE = new Adapters.Converter() {
        @Override
        public Object convert(Object response) {
            // Null and values that are already an HttpResponse pass through unchanged, so
            // converting twice does nothing more.
            if (response == null || response instanceof HttpResponse) {
                return response;
            }
            // Anything else must be a Response2, or the cast throws ClassCastException. Status and
            // headers come only from an HttpResponseInfo; otherwise the status is 0 and the
            // headers are null.
            Response2 r = (Response2) response;
            int status = 0;
            List<NameValuePair> headers = null;
            if (r instanceof HttpResponseInfo) {
                status = ((HttpResponseInfo) r).getType();
                headers = ((HttpResponseInfo) r).getHeaders();
            }
            // getFirst becomes the result and getSecond the error, the same mapping
            // BasicHttpResponse uses for those accessors.
            return new BasicHttpResponse(status, r.getFirst(), headers, r.getSecond());
        }
    };

    @Override
    default void exec(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        // The HttpRequest is cast to Request2, so a request that isn't one throws
        // ClassCastException here.
        exec((Request2) request, Adapters.listener(handler, TO_HTTP_RESPONSE));
    }

    @Override
    default HttpResponse execSync(HttpRequest request) {
        // The Response2 form's answer is converted back, so the caller always gets an HttpResponse
        // or null.
        return (HttpResponse) TO_HTTP_RESPONSE.convert(execSync((Request2) request));
    }

    @Override
    default void abort(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning) {
        abort((Request2) request, Adapters.listener(handler, TO_HTTP_RESPONSE), mayInterruptIfRunning);
    }

    @SuppressWarnings("unchecked")
    default void exec(Request2 request, RequestListener2 listener) {
        exec((HttpRequest) request, (RequestHandler<HttpRequest, HttpResponse>) Adapters.handler(listener, null));
    }

    default Response2 execSync(Request2 request) {
        // The HttpRequest form's answer is cast, so it must also be a Response2.
        return (Response2) execSync((HttpRequest) request);
    }

    @SuppressWarnings("unchecked")
    default void abort(Request2 request, RequestListener2 listener, boolean mayInterruptIfRunning) {
        abort((HttpRequest) request, (RequestHandler<HttpRequest, HttpResponse>) Adapters.handler(listener, null),
                mayInterruptIfRunning);
    }
}
