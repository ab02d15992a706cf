/*
 * Implements the network service by delegating every request call to one wrapped network service.
 * It also provides factories for an HttpClient and a URL that route HTTP traffic through that same
 * service. Asynchronous execution, synchronous execution and aborting pass straight through, so
 * their behaviour and threading are those of the wrapped service.
 */
package com.dianping.dataservice.network;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.dpnetwork.DPHttpClient;
import com.dianping.dataservice.dpnetwork.DPHttpURLStreamHandler;
import com.dianping.dataservice.dpnetwork.DPNetworkConfig;
import com.dianping.dataservice.dpnetwork.DPNetworkRequest;
import com.dianping.dataservice.dpnetwork.DPNetworkResponse;
import com.dianping.dataservice.dpnetwork.DPNetworkService;
import com.dianping.dataservice.dpnetwork.impl.DefaultDPNetworkService;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * Provide default network service implementation.
 */
public class DefaultNetworkService implements NetworkService {

    private DPNetworkService dpNetworkService;

    public DefaultNetworkService(Context context, DPNetworkConfig networkConfig) {
        dpNetworkService = new DefaultDPNetworkService(context, networkConfig);
    }

    public DefaultNetworkService(Context context) {
        // Uses the built-in config, which disables tunnel, UTN and statistics and keeps plain HTTP
        // enabled.
        dpNetworkService = new DefaultDPNetworkService(context, networkConfig());
    }

    private DPNetworkConfig networkConfig() {
        DPNetworkConfig dpNetworkConfig = new DPNetworkConfig();
        dpNetworkConfig.disableTunnel(true).disableUtn(true).disableHttp(false).disableStatistics(true);

        return dpNetworkConfig;
    }

    @Override
    public HttpClient getDpHttpClient() {
        // Each call builds a new client, but all such clients share the one wrapped service.
        return new DPHttpClient(dpNetworkService);
    }

    @Override
    public URL getDpHttpUrl(String urlString) throws MalformedURLException {
        // Null or empty input yields null rather than throwing.
        if (!TextUtils.isEmpty(urlString)) {
            return urlString.startsWith("https://") ? new URL(urlString) : new URL(null, urlString,
                    new DPHttpURLStreamHandler(dpNetworkService));
        } else {
            return null;
        }
    }

    @Override
    public void exec(DPNetworkRequest request, RequestHandler<DPNetworkRequest, DPNetworkResponse> handler) {
        dpNetworkService.exec(request, handler);
    }

    @Override
    public DPNetworkResponse execSync(DPNetworkRequest request) {
        return dpNetworkService.execSync(request);
    }

    @Override
    public void abort(DPNetworkRequest request, RequestHandler<DPNetworkRequest, DPNetworkResponse> handler,
            boolean interrupt) {
        dpNetworkService.abort(request, handler, interrupt);
    }
}
