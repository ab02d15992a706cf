/*
 * Reports per-request network statistics to the monitor service when a request finishes or fails,
 * and ignores every other lifecycle event. Both onFinish and onFailed look up the request's
 * session in the shared session manager, which must already hold the start time, sent byte count
 * and HTTP response. From these they compute elapsed time, status code, tunnel, IP and byte sizes
 * and pass them to pv3. The two paths differ only in where the received size comes from.
 */
package com.dianping.dataservice.dpnetwork.impl;

import android.os.SystemClock;

import com.dianping.dataservice.dpnetwork.DPNetworkRequest;
import com.dianping.dataservice.dpnetwork.DPNetworkResponse;
import com.dianping.dataservice.dpnetwork.IDPNetworkEvent;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.impl.InnerHttpResponse;
import com.dianping.monitor.MonitorService;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * 网络事件的默认实现
 */
public class DefaultNetworkEventImpl implements IDPNetworkEvent {

    /**
     * Session store obtained from the manager's singleton, so sessions recorded elsewhere for the
     * same request are visible here.
     */
    private DPNetworkSessionManager requestManager;

    /**
     * May be null, in which case both reporting paths skip all work.
     */
    private MonitorService monitor;

    public DefaultNetworkEventImpl(MonitorService monitor) {
        this.requestManager = DPNetworkSessionManager.getInstance();
        this.monitor = monitor;
    }

    @Override
    public void onStart(HttpRequest request) {

    }

    @Override
    public void onProgress(HttpRequest request) {

    }

    @Override
    public void onFinish(DPNetworkRequest request, DPNetworkResponse response) {
        DPNetworkSessionManager.Session session = this.requestManager.getRequestSession(request);
        // Reporting happens only with a monitor, with statistics enabled for the request, and once
        // the session holds an HTTP response.
        if (this.monitor != null && !request.disableStatistics() && session.httpResponse != null) {
            // pv3
            HttpResponse httpResponse = session.httpResponse;
            // Elapsed milliseconds since the session started, on a monotonic clock; narrowed to
            // int when passed to pv3.
            long time = (SystemClock.elapsedRealtime() - session.startTime);
            int statusCode = httpResponse.statusCode();
            // A status code of 0 is reported as -100; any other code passes through unchanged.
            statusCode = statusCode == 0 ? -100 : statusCode;
            int tunnel = 0;
            String ip = null;
            // Tunnel and IP are read only from InnerHttpResponse; other response types report
            // tunnel 0 and a null IP.
            if (httpResponse instanceof InnerHttpResponse) {
                tunnel = ((InnerHttpResponse) httpResponse).tunnel;
                ip = ((InnerHttpResponse) httpResponse).ip;
            }
            int sendSize = session.requestBytes;
            // Received size is the length of the response's raw data, or 0 when there is none.
            int buf = response.rawData() != null ? response.rawData().length : 0;
            String path = this.monitor.getCommand(request.url());
            this.monitor.pv3(0, path, 0, tunnel, statusCode, sendSize, buf, (int)time, ip);
        }
    }

    @Override
    public void onFailed(DPNetworkRequest request, DPNetworkResponse response, int type) {
        DPNetworkSessionManager.Session session = this.requestManager.getRequestSession(request);
        if (this.monitor != null && !request.disableStatistics() && session.httpResponse != null) {
            // pv3
            HttpResponse httpResponse = session.httpResponse;
            long time = (SystemClock.elapsedRealtime() - session.startTime);
            int statusCode = httpResponse.statusCode();
            statusCode = statusCode == 0 ? -100 : statusCode;
            int tunnel = 0;
            String ip = null;
            if (httpResponse instanceof InnerHttpResponse) {
                tunnel = ((InnerHttpResponse) httpResponse).tunnel;
                ip = ((InnerHttpResponse) httpResponse).ip;
            }
            int sendSize = session.requestBytes;
            // On failure the received size comes from the session's HTTP response result, counted
            // only when it is a byte array and 0 otherwise.
            int buf = httpResponse.result() != null && httpResponse.result() instanceof byte[] ? ((byte[])(httpResponse.result())).length : 0;
            String path = this.monitor.getCommand(request.url());
            this.monitor.pv3(0, path, 0, tunnel, statusCode, sendSize, buf, (int)time, ip);
        }

    }

    @Override
    public void abort(HttpRequest request) {

    }

    @Override
    public void onCacheStart(HttpRequest request) {

    }

    @Override
    public void onNetworkStart(HttpRequest request) {

    }

    @Override
    public void onCacheFinish(HttpRequest request, HttpResponse response) {

    }

    @Override
    public void onCacheFailed(HttpRequest request, HttpResponse response, int type) {

    }

    @Override
    public void onNetworkFinish(HttpRequest request, HttpResponse response) {

    }

    @Override
    public void onNetworkFailed(HttpRequest request, HttpResponse response, int type) {

    }

    @Override
    public void onForkFinish(HttpRequest request, HttpResponse response, int monitorTunnel, int respTime) {

    }

    @Override
    public void onForkFailed(HttpRequest request, HttpResponse response, int monitorTunnel, int respTime) {

    }

    private String getIp(String url) {
        String ip = null;
        if(url != null && url.startsWith("http://")) {
            String domain = url.substring(7);
            int index = domain.indexOf('/');
            // Cuts at the first slash, giving "a.b"; with no slash the whole remainder is treated
            // as the host.
            if(index > 0) {
                domain = domain.substring(0, index);
            }

            try {
                InetAddress address = Inet4Address.getByName(domain);
                byte[] ips = address.getAddress();
                // Masking with 255 turns each signed byte into 0–255, so a byte of -64 prints as
                // 192.
                ip = String.valueOf(ips[0] & 255) + "." + String.valueOf(ips[1] & 255) + "." + String.valueOf(ips[2] & 255) + "." + String.valueOf(ips[3] & 255);
            } catch (Exception ignored) {
            }
        }

        return ip;
    }
}
