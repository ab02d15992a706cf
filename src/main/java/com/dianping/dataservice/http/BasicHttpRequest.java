/*
 * A concrete HttpRequest whose constructors forward unchanged to HttpRequest's matching overloads,
 * plus a factory for bare GET requests.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

/**
 * A plain HttpRequest.
 */
public class BasicHttpRequest extends HttpRequest {

    public BasicHttpRequest(String url, String method, InputStream body) {
        super(url, method, body);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers) {
        super(url, method, body, headers);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout) {
        super(url, method, body, headers, timeout);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout,
                            Proxy proxy, boolean enabled) {
        super(url, method, body, headers, timeout, proxy, enabled);
    }

    /** Whether statistics are not to be reported for it (the flag given to the constructor). */
    public boolean disableCatUpload() {
        return isEnabled();
    }

    public static HttpRequest httpGet(String url) {
        // A GET with no body and a null header list: DefaultHttpService adds headers only when the
        // list is non-null, and with no input stream it sends no body.
        return new BasicHttpRequest(url, "GET", null, null);
    }
}
