/*
 * Holds an HTTP response's status code, body stream and header map as given, and answers three
 * questions about them: is the response usable, is it a valid resume (partial content), and is it
 * a redirect. Nothing is parsed or copied; the getters return the stored references.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.DownloadConnectionAction;
import com.dianping.starman.util.Constant;
import com.meituan.android.paladin.b;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description : DownloadResponseConnected   只做中转，不做解析
 */

public class DownloadResponseConnected implements DownloadConnectionAction.Connected {
    private int statusCode;
    private InputStream inputStream;
    private Map<String, List<String>> headers;

    static {
        b.a("0190390811b351a48f1b0c0c26a69126");
    }

    public DownloadResponseConnected(int statusCode, InputStream inputStream, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
        this.headers = headers;
    }

    @Override
    public int getResponseCode() {
        return statusCode;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public Map<String, List<String>> getResponseHeader() {
        return headers;
    }

    @Override
    public boolean isNetworkValid() {
        // Compares only the hundreds digit, so any 2xx passes: 206 / 100 = 2 equals 200 / 100 = 2.
        // A null body stream still fails the check.
        return (statusCode / 100 == (Constant.Network.NETWORK_STATUS / 100)) && inputStream != null;
    }

    @Override
    public boolean isBreakPointValid() {
        // Requires exactly 206 and a Content-Range key; headers must be non-null here, since it is
        // dereferenced without a check.
        return (statusCode == Constant.Network.BREAK_STATUS) && (headers.containsKey(Constant.Network.BREAK_HEADER));
    }

    @Override
    public boolean isRedirectValid() {
        // Only 301 and 302 count as redirects; other 3xx codes return false.
        return (statusCode == Constant.Network.PERMANENT_REDIRECT || statusCode == Constant.Network.TEMPORARY_REDIRECT);
    }

    @Override
    public String toString() {
        // Builds a one-line summary for logging, showing only the first value of each header and
        // skipping headers with no values.
        StringBuilder builder = new StringBuilder();
        builder.append("statusCode").append(" : ").append(statusCode);
        if (headers != null && !headers.isEmpty()) {
            Set<Map.Entry<String, List<String>>> set = headers.entrySet();
            for (Map.Entry<String, List<String>> entry : set) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if (values != null && !values.isEmpty()) {
                    builder.append(" ").append(key).append(" > ").append(values.get(0));
                }
            }
        }
        return builder.toString();
    }
}
