/*
 * Implements HttpEngine on java.net.HttpURLConnection. A SysConnection only records the method,
 * timeouts, headers, output flag and body writer until getResponseCode or getInputStream first
 * needs the server. That first call opens the connection, applies those settings, writes the body,
 * and keeps the HttpURLConnection for every later call. Settings changed after that point have no
 * effect, and the header accessors return null until the request has been sent.
 */
package com.sankuai.xm.network.systemhttp;

import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpEngine;
import com.sankuai.xm.network.http.RequestBodyWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system HTTP engine: connections over java.net.HttpURLConnection.
 */
public class SysHttpHelper implements HttpEngine {

    @Override
    public HttpConnection connect(String url) {
        return new SysConnection(url);
    }

    private static class SysConnection extends HttpConnection {
        /**
         * Keeps headers in insertion order; setting the same name twice keeps only the last value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Stays GET unless setRequestMethod is called before the request is sent.
         */
        private String method = "GET";
        private int connectTimeout;
        private int readTimeout;
        private boolean doOutput;
        private RequestBodyWriter writer;
        private HttpURLConnection connection;

        SysConnection(String url) {
            super(url);
        }

        @Override
        public void setRequestMethod(String method) {
            this.method = method;
        }

        @Override
        public void setConnectTimeout(int timeoutMs) {
            connectTimeout = timeoutMs;
        }

        @Override
        public void setReadTimeout(int timeoutMs) {
            readTimeout = timeoutMs;
        }

        @Override
        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            this.doOutput = doOutput;
        }

        @Override
        public void setBodyWriter(RequestBodyWriter writer) {
            this.writer = writer;
        }

        /** Opens the connection and sends the request once; later calls reuse the answer. */
        private HttpURLConnection open() throws IOException {
            if (connection != null) {
                return connection;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(connectTimeout);
            c.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                c.setRequestProperty(e.getKey(), e.getValue());
            }
            c.setDoOutput(doOutput);
            // Stored before the body is written, so a later call returns this same connection
            // instead of opening a new one.
            connection = c;
            // The body is written only when output is on and a writer is set; try-with-resources
            // closes the stream after the writer returns.
            if (doOutput && writer != null) {
                try (OutputStream out = c.getOutputStream()) {
                    writer.write(out);
                }
            }
            return c;
        }

        @Override
        public int getResponseCode() throws IOException {
            return open().getResponseCode();
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return connection == null ? null : connection.getHeaderFields();
        }

        @Override
        public String getHeaderField(String name) {
            return connection == null ? null : connection.getHeaderField(name);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            HttpURLConnection c = open();
            // For a status of 400 or more, the error stream is returned when there is one, so a
            // 404 that carries a body can still be read; otherwise the normal input stream is
            // used.
            return c.getResponseCode() >= 400 && c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream();
        }

        @Override
        public void disconnect() {
            // Does nothing if the request was never sent.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
