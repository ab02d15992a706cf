/*
 * Holds the status code, body stream and header map from one HTTP exchange and classifies the
 * status for callers. Nothing here reads or closes the stream; HttpConnection.release closes it.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.Connection2;
import com.meituan.android.paladin.PaladinResources;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpResponse implements Connection2.Response2 {
    private int statusCode;
    private InputStream stream;
    private Map<String, List<String>> headers;

    static {
        PaladinResources.record("0190390811b351a48f1b0c0c26a69126");
    }

    public HttpResponse(int statusCode, InputStream stream,
            Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.stream = stream;
        this.headers = headers;
    }

    @Override
    public InputStream getInputStream() {
        return stream;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public boolean isOk() {
        // Any 2xx code counts, but only with a body stream. For example, 204 with a null stream
        // gives false.
        return statusCode / 100 == 2 && stream != null;
    }

    @Override
    public boolean isPartialContent() {
        // Needs both status 206 and a Content-Range entry, so a 206 without that header is not
        // treated as partial.
        return statusCode == 206 && headers.containsKey("Content-Range");
    }

    @Override
    public boolean isRedirect() {
        // Only 301 and 302 count; 303, 307 and 308 return false.
        return statusCode == 301 || statusCode == 302;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("statusCode : ")
                .append(statusCode);

        // Only the first value of each header is printed, e.g. "statusCode : 200 Content-Length >
        // 512".
        if (headers != null && !headers.isEmpty()) {
            Set<Entry<String, List<String>>> set = headers.entrySet();
            for (Iterator<Entry<String, List<String>>> it = set.iterator(); it
                    .hasNext();) {
                Entry<String, List<String>> entry = it.next();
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
