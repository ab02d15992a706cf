/*
 * Opens every url as an HttpURLConnectionImpl bound to the given DPNetworkService, passing the
 * proxy when one is supplied and null otherwise.
 */
package com.dianping.dataservice.dpnetwork;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens http urls as connections that go through the DP network service.
 */
public class DPHttpURLStreamHandler extends URLStreamHandler {

    private final DPNetworkService networkService;

    public DPHttpURLStreamHandler(DPNetworkService networkService) {
        this.networkService = networkService;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new HttpURLConnectionImpl(url, networkService, null);
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return new HttpURLConnectionImpl(url, networkService, proxy);
    }

    @Override
    protected int getDefaultPort() {
        // This is the port URL reports for urls handled here that name no port.
        return 80;
    }
}
