/*
 * Routes java.net URL handling for http and https through DPNetworkService. createURLStreamHandler
 * returns a handler only for those two schemes. The handler's openConnection methods call open,
 * which wraps the URL, the service and an optional proxy in an HttpURLConnectionImpl.
 */
package com.dianping.dataservice.dpnetwork;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class DPNetworkUrlFactory implements URLStreamHandlerFactory {

    private DPNetworkService networkService;

    public DPNetworkUrlFactory(DPNetworkService networkService) {
        this.networkService = networkService;
    }

    public HttpURLConnection open(URL url) {
        // Passes a null proxy, which HttpURLConnectionImpl forwards unchanged into the request it
        // builds.
        return open(url, null);
    }

    HttpURLConnection open(URL url, Proxy proxy) {
        String protocol = url.getProtocol();
        // Only the exact, case-sensitive "http" and "https" pass; any other protocol reaching
        // this method throws IllegalArgumentException.
        if (!protocol.equals("http") && !protocol.equals("https")) {
            throw new IllegalArgumentException("Unexpected protocol: " + protocol);
        }
        return new HttpURLConnectionImpl(url, networkService, proxy);
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            // A null handler leaves every other protocol to the platform's default handlers.
            return null;
        }
        return new URLStreamHandler() {

            @Override
            protected URLConnection openConnection(URL url) {
                return open(url);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) {
                return open(url, proxy);
            }

            @Override
            protected int getDefaultPort() {
                // The else branch is unreachable in practice, because handlers are only created
                // for http and https.
                if (protocol.equals("http")) {
                    return 80;
                } else if (protocol.equals("https")) {
                    return 443;
                } else {
                    throw new AssertionError();
                }
            }
        };
    }
}
