/*
 * Runs requests over HttpURLConnection with the connect and read timeouts fixed when the factory
 * is made. UrlConnectionCall opens the connection, applies method, headers and body, reads the
 * status, reason and headers once, and leaves the body to be read lazily from the open connection.
 * For error statuses the body comes from the error stream. A volatile canceled flag and a volatile
 * connection field let cancel from another thread stop the call either before the connection
 * exists or after it is open.
 */
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the requests with the platform's HttpURLConnection.
 */
public class UrlConnectionCallFactory implements RawCall.Factory {

    /**
     * Passed straight to setConnectTimeout and setReadTimeout at execute time; a negative value
     * throws IllegalArgumentException there.
     */
    private final int connectTimeout;
    private final int readTimeout;

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory(0, 0);
    }

    /** Timeouts in milliseconds; 0 keeps the platform's. */
    public static UrlConnectionCallFactory create(int connectTimeout, int readTimeout) {
        return new UrlConnectionCallFactory(connectTimeout, readTimeout);
    }

    private UrlConnectionCallFactory(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public RawCall get(Request request) {
        return new UrlConnectionCall(request, connectTimeout, readTimeout);
    }

    static final class UrlConnectionCall implements RawCall {
        private final Request request;
        private final int connectTimeout;
        private final int readTimeout;
        private volatile HttpURLConnection connection;
        private volatile boolean canceled;

        UrlConnectionCall(Request request, int connectTimeout, int readTimeout) {
            this.request = request;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            // A call canceled before it starts fails without opening any connection.
            if (canceled) {
                throw new IOException("Canceled");
            }
            final HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
            // Published before the second check, so a cancel arriving now either sees the
            // connection and disconnects it, or is seen by the check below.
            connection = conn;
            if (canceled) {
                conn.disconnect();
                throw new IOException("Canceled");
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // HttpURLConnection throws ProtocolException for methods it does not support, for
            // example PATCH.
            conn.setRequestMethod(request.method());
            for (Header h : request.headers()) {
                // addRequestProperty keeps repeated header names instead of replacing them.
                conn.addRequestProperty(h.getName(), h.getValue());
            }
            if (request.body() != null) {
                conn.setDoOutput(true);
                String type = request.body().contentType();
                if (type != null) {
                    // setRequestProperty replaces any Content-Type added from the headers above,
                    // so the body's own type wins.
                    conn.setRequestProperty("Content-Type", type);
                }
                OutputStream out = conn.getOutputStream();
                try {
                    request.body().writeTo(out);
                } finally {
                    // The stream is closed even if writing fails, and always before
                    // getResponseCode reads the answer.
                    out.close();
                }
            }
            // Sends the request if needed and reads the status line; code and reason are captured
            // once so later calls on the response do no I/O.
            final int code = conn.getResponseCode();
            final String reason = conn.getResponseMessage();
            final List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; it is not a header and
                // is skipped.
                if (e.getKey() == null) {
                    continue;
                }
                for (String v : e.getValue()) {
                    headers.add(new Header(e.getKey(), v));
                }
            }
            final ResponseBody body = new ResponseBody() {
                @Override
                public String contentType() {
                    return conn.getContentType();
                }

                @Override
                public long contentLength() {
                    // Returns -1 when the length is unknown.
                    return conn.getContentLength();
                }

                @Override
                public InputStream source() {
                    try {
                        // For codes of 400 and above getInputStream throws, so the error stream is
                        // used; if there is none, getInputStream is tried and its IOException
                        // becomes an IllegalStateException because source() declares no checked
                        // exception.
                        return code >= 400 && conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream();
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            return new RawResponse() {
                @Override
                public String url() {
                    // Can differ from request.url() when redirects were followed.
                    return conn.getURL().toString();
                }

                @Override
                public int code() {
                    return code;
                }

                @Override
                public String reason() {
                    return reason;
                }

                @Override
                public List<Header> headers() {
                    return headers;
                }

                @Override
                public ResponseBody body() {
                    return body;
                }
            };
        }

        @Override
        public void cancel() {
            // Flag first, then read the connection, the reverse of execute's order, so either
            // cancel disconnects it or execute sees the flag.
            canceled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
