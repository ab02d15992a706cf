package com.dianping.locationservice.impl286.dpgeo;

import com.dianping.base.app.DpIdManager;
import com.meituan.android.paladin.b;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Runs on each outgoing request of an HttpClient it is added to.
 */
public class RequestParamsInterceptor implements HttpRequestInterceptor {
    static {
        b.a("cd09f7811648a85064e3d470efde4a97");
    }

    @Override
    public void process(final HttpRequest httpRequest, final HttpContext httpContext) throws HttpException, IOException {
        if (DpIdManager.getInstance().getDpid() != null && !httpRequest.containsHeader("pragma-dpid")) {
            httpRequest.addHeader("pragma-dpid", DpIdManager.getInstance().getDpid());
        }
    }
}
