package com.dianping.serviceimpl.location.impl284.dpgeo;

import com.dianping.utils.DeviceUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class RequestParamsInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest httpRequest, HttpContext httpContext) throws HttpException, IOException {
        // Skips the request when dpid() is null or the header is already present, so a value set
        // earlier is kept and no duplicate header is added.
        if (DeviceUtils.dpid() != null && !httpRequest.containsHeader("pragma-dpid")) {
            httpRequest.addHeader("pragma-dpid", DeviceUtils.dpid());
        }
    }
}
