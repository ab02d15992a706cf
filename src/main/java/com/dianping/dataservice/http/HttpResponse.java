package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Response;

import java.util.List;

/**
 * The answer to an HttpRequest: its status code, headers, body (result) or error.
 */
public interface HttpResponse extends Response {
    int statusCode();

    List<NameValuePair> headers();
}
