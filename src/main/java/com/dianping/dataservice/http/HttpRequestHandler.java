/*
 * Binds the full request handler contract to HTTP request and response types.
 */
package com.dianping.dataservice.http;

import com.dianping.dataservice.FullRequestHandle;

public interface HttpRequestHandler extends FullRequestHandle<HttpRequest, HttpResponse> {}
