/*
 * Performs one blocking HTTP exchange per subscription and turns the outcome into a Response.
 * execSync catches every Exception, so it returns status and body for any server answer and
 * STATUS_NETWORK_ERROR with the exception otherwise. exec only wraps execSync in an Observable
 * that runs on the subscribing thread. execSync opens the connection, sends the headers and body,
 * reads the status, headers and body, and disconnects in every case.
 */
package com.dianping.nvnetwork.http.impl;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.httpdns.HttpDnsUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends a request over plain HTTP(S) with HttpURLConnection (opened by the HTTP-DNS table,
 * HttpDnsUtil, through NvURLConnectionFactory, so the network mock setting applies). Any HTTP
 * answer is a response with its status; success means a 2xx status. A request that reaches no
 * server gives status -100 with the exception as error.
 */
public class RxDefaultHttpService implements RxHttpService {

    /**
     * Negative, so tunnelFailed in the failover treats such answers as failed tries.
     */
    public static final int STATUS_NETWORK_ERROR = -100;
    /**
     * Used for both the connect and read timeout, in milliseconds, when the request gives zero or
     * less.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    @Override
    public Observable<Response> exec(final Request request) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                Response response = execSync(request);
                // A subscriber that unsubscribed during the blocking call gets nothing; the call
                // itself is not interrupted.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Response execSync(Request request) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(request.url());
            // With a proxy the connection opens directly through it, not through HttpDnsUtil. The
            // URL is parsed first, so a malformed url ends in the error response on either path.
            conn = request.proxy() == null ? HttpDnsUtil.getURLConnection(request.url(), request.hostnameVerifier(), request.sslSocketFactory())
                    : (HttpURLConnection) url.openConnection(request.proxy());
            // Set again for https so the request's factory and verifier apply whichever way the
            // connection was opened.
            if (conn instanceof HttpsURLConnection) {
                if (request.sslSocketFactory() != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(request.sslSocketFactory());
                }
                if (request.hostnameVerifier() != null) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(request.hostnameVerifier());
                }
            }
            int timeout = request.timeout() > 0 ? request.timeout() : DEFAULT_TIMEOUT;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.method());
            for (Map.Entry<String, String> h : request.headers().entrySet()) {
                // Entries with a null name or value are skipped rather than passed to
                // setRequestProperty.
                if (h.getKey() != null && h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            InputStream body = request.input();
            // The body must be written before getResponseCode: once the response is read, the
            // output stream can no longer be opened.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = body.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
            }
            int status = conn.getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // Only the first value of each header is kept; the null key, which holds the
                // status line, is skipped.
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            // For 4xx and 5xx the body comes from getErrorStream, which may be null;
            // getInputStream would throw there and turn a server answer into a network error.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            byte[] result = bytes.toByteArray();
            // The same bytes go in as both result and rawData. success uses integer division: 204
            // gives 2, a success; 304 gives 3, not one.
            return new Response.Builder()
                    .statusCode(status)
                    .headers(headers)
                    .result(result)
                    .rawData(result)
                    .success(status / 100 == 2)
                    .originalUrl(request.url())
                    .build();
        } catch (Exception e) {
            // Any failure while connecting, writing or reading, such as a malformed url or a
            // timeout, ends here with status -100 and no body.
            return new Response.Builder()
                    .statusCode(STATUS_NETWORK_ERROR)
                    .success(false)
                    .error(e)
                    .originalUrl(request.url())
                    .build();
        } finally {
            // Runs on both the success and the error path, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
