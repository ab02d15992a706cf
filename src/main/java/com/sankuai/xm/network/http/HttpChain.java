/*
 * Passes a request through the interceptor list in order, one interceptor per process call, and
 * advances index each time without rewinding it. Once index passes the last interceptor, the
 * subclass's createTerminalResponse supplies the response.
 */
package com.sankuai.xm.network.http;

import java.util.ArrayList;
import java.util.List;

public abstract class HttpChain implements HttpInterceptor.Interceptor
{
    protected List<HttpInterceptor> interceptors = new ArrayList<>();
    protected HttpRequest request = new HttpRequest();
    protected HttpResponse response;
    private int index = 0;

    public HttpResponse proceed() {
        return process(request);
    }

    public HttpResponse process(HttpRequest request) {
        int count = interceptors.size();
        if (index >= count) {
            response = createTerminalResponse();
            return response;
        }
        HttpInterceptor interceptor = interceptors.get(index);
        HttpResponse response = null;
        if (interceptor != null) {
            index++;
            response = interceptor.intercept(this);
        }
        return response;
    }

    public abstract HttpResponse createTerminalResponse();
}
