/*
 * Performs one HTTP request for a fixed URL through HttpURLConnection. Headers stored with
 * addHeader or setHeader are applied inside execute, so they must be set before execute is called.
 * execute then picks timeouts from StarmanConfig, connects, and wraps the status code, body stream
 * and response headers in an HttpResponse. release closes the body and error streams and
 * disconnects; before execute it only checks the stream.
 */
package com.dianping.starman.network;

import android.os.Build;
import android.text.TextUtils;

import com.dianping.starman.DownloadTask;
import com.dianping.starman.StarmanConfig;
import com.dianping.starman.action.Connection2;
import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpConnection implements Connection2 {

    /**
     * Keyed by header name. A later addHeader for the same name replaces the earlier list instead
     * of merging with it.
     */
    private HashMap<String, List<String>> requestHeaders = new HashMap<String, List<String>>();
    private InputStream inputStream;
    private HttpURLConnection connection;
    private String url = "";
    private String method = "GET";
    private int responseCode;
    private Map<String, List<String>> responseHeaders;
    private Proxy proxy;

    static {
        PaladinResources.record("600de95fa3e01fc3f3cb85b9ff0e2d7f");
    }

    public HttpConnection(String url) {
        this.url = url;
    }

    @Override
    public void addHeader(String key, List<String> header) {
        requestHeaders.put(key, header);
    }

    @Override
    public void setHeader(String key, String header) {
        // The single value is wrapped in a one-element list, so it too replaces any values already
        // stored under the key.
        List<String> headers = new LinkedList<String>();
        headers.add(header);
        addHeader(key, headers);
    }

    @Override
    public void release() {
        // Closes the response and error streams and disconnects the connection.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            try {
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection.disconnect();
        }
    }

    private void applyHeaders() {
        if (connection == null || requestHeaders.isEmpty()) {
            return;
        }

        Set<Entry<String, List<String>>> set = requestHeaders.entrySet();
        for (Iterator<Entry<String, List<String>>> it = set.iterator(); it
                .hasNext();) {
            Entry<String, List<String>> entry = it.next();
            String key = entry.getKey();
            // The download-type header is an internal marker that execute reads to choose
            // timeouts. It is never sent to the server.
            if ("Starman-Download-Type".equals(key)) {
                continue;
            }
            List<String> values = entry.getValue();
            // Entries with an empty name or no values are skipped. Each value is added separately,
            // so a name with two values yields two request properties.
            if (!TextUtils.isEmpty(key) && values != null
                    && !values.isEmpty()) {
                for (String value : values) {
                    connection.addRequestProperty(key, value);
                }
            }
        }

    }

    @Override
    public Response2 execute() throws Exception {
        URL url = new URL(this.url);

        //connect
        if (proxy != null) {
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setDoInput(true);

        applyHeaders();
        // Below Android 2.2 this turns off keep-alive through a process-wide system property. That
        // affects every later connection in the process, not only this one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

        if (!TextUtils.isEmpty(method)) {
            connection.setRequestMethod(method);
        }
        //connectTimeout
        boolean isImmediateTask = false;
        // The marker counts only when it holds exactly one value equal to PICTURE_STREAM's name.
        // For example, setHeader with that name selects the short timeouts, while a two-value list
        // keeps the defaults.
        List<String> headerContentType = requestHeaders.get("Starman-Download-Type");
        if (headerContentType != null && headerContentType.size() == 1) {
            isImmediateTask = DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM.toString().equals(headerContentType.get(0));
        }
        if (isImmediateTask) {
            // Picture-stream requests use the poll interval as the connect timeout and the retry
            // interval as the read timeout, instead of the general connect and socket timeouts.
            int connectTimeout = StarmanConfig.getPollInterval();
            int readTimeout = StarmanConfig.getRetryInterval();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
        } else {
            int connectTimeout = StarmanConfig.getConnectTimeout();
            int readTimeout = StarmanConfig.getSocketTimeout();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
        }
        connection.connect();
        responseCode = connection.getResponseCode();
        // For error status codes HttpURLConnection throws here, so execute propagates the
        // exception instead of returning a response. In that case release closes the error stream.
        inputStream = connection.getInputStream();
        responseHeaders = connection.getHeaderFields();

        return new HttpResponse(responseCode, inputStream, responseHeaders);
    }

}
