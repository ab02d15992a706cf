/*
 * Sends one JSON-typed HTTP request per call (GET, POST, PUT or DELETE) and returns its status,
 * headers and text body as an HttpResult. Each public method gets a connection from
 * buildConnection, which takes it from HttpEngineFactory and adds the default and caller headers.
 * The method then reads the status and headers and passes the connection to readBody, which
 * unwraps gzip and records the raw byte count on the result. A status of 200, 201 or 204 gives
 * error code 0 with the text as body. Any other status gives error code 1 with the text as error
 * message. The connection is disconnected in a finally block whether or not a step throws.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CountingInputStream;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpEngineFactory;
import com.sankuai.xm.network.http.RequestBodyWriter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUrlConnectionClient {

    static {
        com.meituan.android.paladin.b.a("c671509a8752f24674c54fd74860534d");
    }

    /**
     * Fetches url with GET. Exceptions from connecting or reading go to the caller, so a result is
     * returned only after a status and body were read.
     */
    public static HttpResult get(String url, Map<String, String> headers, int connectTimeout, int readTimeout) throws Exception {
        HttpResult result = new HttpResult();
        HttpConnection connection = null;
        try {
            connection = buildConnection(url, headers, connectTimeout, readTimeout);
            connection.setRequestMethod("GET");

            // Sets a first body from getContent. The read text replaces it only on a success
            // status, so on an error status the body keeps this value and the text goes to the
            // error message.
            result.setBody(connection.getContent());

            int responseCode = connection.getResponseCode();
            result.setHttpCode(responseCode);
            result.setHeaders(connection.getHeaderFields());

            final String responseBody = readBody(connection, result);

            // Only 200, 201 and 204 count as success; for example, 202 or 304 takes the else
            // branch with error code 1.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                result.setErrorCode(0);
                result.setBody(responseBody);

            } else {
                result.setErrorCode(1);
                result.setErrorMessage(responseBody);
            }

        } finally {
            // Null only if buildConnection threw, in which case there is nothing to release.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Sends body with POST and handles the reply like get. A null or empty body sends zero bytes
     * with Content-Length 0.
     */
    public static HttpResult post(String url, final String body, Map<String, String> headers, int connectTimeout, int readTimeout) throws Exception {
        HttpResult result = new HttpResult();
        HttpConnection connection = null;
        try {
            // The length comes from the same getBytes conversion used for bodyBytes below, so the
            // header matches what is written. getBytes uses the platform default charset, so under
            // UTF-8 a string such as "é" counts 2 bytes, not 1.
            final int length = !TextUtils.isEmpty(body) ? body.getBytes().length : 0;
            connection = buildConnection(url, headers, connectTimeout, readTimeout);

            // Output must be enabled on the connection before a body can be written through it.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setHeader("Content-Length", length + "");

            result.setBody(connection.getContent());

            final byte[] bodyBytes = !TextUtils.isEmpty(body) ? body.getBytes() : new byte[0];
            // A failed write is printed and rethrown, so the call fails instead of reading the
            // status code.
            connection.setBodyWriter(new RequestBodyWriter() {
                @Override
                public void write(OutputStream out) {
                    try {
                        out.write(bodyBytes);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            });

            int responseCode = connection.getResponseCode();
            result.setHttpCode(responseCode);
            result.setHeaders(connection.getHeaderFields());

            final String responseBody = readBody(connection, result);

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                result.setErrorCode(0);
                result.setBody(responseBody);

            } else {
                result.setErrorCode(1);
                result.setErrorMessage(responseBody);
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Same flow as post with method PUT, including the length header and the body writer.
     */
    public static HttpResult put(String url, final String body, Map<String, String> headers, int connectTimeout, int readTimeout) throws Exception {
        HttpResult result = new HttpResult();
        HttpConnection connection = null;
        try {
            final int length = !TextUtils.isEmpty(body) ? body.getBytes().length : 0;
            connection = buildConnection(url, headers, connectTimeout, readTimeout);

            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setHeader("Content-Length", length + "");

            result.setBody(connection.getContent());

            final byte[] bodyBytes = !TextUtils.isEmpty(body) ? body.getBytes() : new byte[0];
            connection.setBodyWriter(new RequestBodyWriter() {
                @Override
                public void write(OutputStream out) {
                    try {
                        out.write(bodyBytes);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            });

            int responseCode = connection.getResponseCode();
            result.setHttpCode(responseCode);
            result.setHeaders(connection.getHeaderFields());

            final String responseBody = readBody(connection, result);

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                result.setErrorCode(0);
                result.setBody(responseBody);

            } else {
                result.setErrorCode(1);
                result.setErrorMessage(responseBody);
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Same flow as get with method DELETE; no body is written.
     */
    public static HttpResult delete(String url, Map<String, String> headers, int connectTimeout, int readTimeout) throws Exception {
        HttpResult result = new HttpResult();
        HttpConnection connection = null;
        try {
            connection = buildConnection(url, headers, connectTimeout, readTimeout);

            connection.setRequestMethod("DELETE");

            result.setBody(connection.getContent());

            int responseCode = connection.getResponseCode();
            result.setHttpCode(responseCode);
            result.setHeaders(connection.getHeaderFields());

            final String responseBody = readBody(connection, result);

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                result.setErrorCode(0);
                result.setBody(responseBody);

            } else {
                result.setErrorCode(1);
                result.setErrorMessage(responseBody);
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Creates the connection and applies both timeouts and the headers shared by all four request
     * methods.
     */
    private static HttpConnection buildConnection(String url, Map<String, String> headers, int connectTimeout, int readTimeout) throws Exception {
        HttpConnection connection = createConnection(url);

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        // 设置请求的header
        connection.setHeader("Accept-Charset", "UTF-8");
        connection.setHeader("Content-Type", "application/json");
        connection.setHeader("Connection", "Keep-Alive");
        connection.setHeader("Accept-Encoding", "gzip");

        // Caller headers are set after the defaults, so a caller key such as Content-Type is set
        // again with the caller's value. A null map adds nothing.
        if (headers != null) {
            for (String key : headers.keySet()) {
                connection.setHeader(key, headers.get(key));
            }
        }
        return connection;
    }

    private static HttpConnection createConnection(String url) throws Exception {
        return HttpEngineFactory.createRequest(url);
    }

    /**
     * Reads the whole response as text and stores on result the number of bytes taken from the raw
     * stream.
     */
    private static String readBody(HttpConnection connection, HttpResult result) throws Exception {
        InputStream in = null;
        CountingInputStream counting = null;
        InputStream gzip = null;
        try {
            in = connection.getInputStream();
            // The counter wraps the raw stream beneath any gzip layer, so it counts bytes as
            // received. A reply of 300 compressed bytes that inflates to 1200 characters records
            // about 300, not 1200.
            counting = new CountingInputStream(in);
            // Matching is case-insensitive and uses the whole header value. "GZIP" is
            // decompressed, but a missing header or any other value is read as it is.
            if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
                gzip = new GZIPInputStream(counting);
            } else {
                gzip = counting;
            }

            // Decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(gzip));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips line endings and they are not put back, so a reply of "a\nb" is
            // returned as "ab".
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            // Taken after the loop, when the stream has been read to its end.
            result.setDuration(counting.getCount());

            return stringBuilder.toString();

        } finally {
            if (in != null) {
                in.close();
            }
            if (gzip != null) {
                gzip.close();
            }
            if (counting != null) {
                counting.close();
            }
        }
    }

    /**
     * Outcome of one request, filled in field by field by the client methods. Fields they never
     * set keep the defaults below.
     */
    public static class HttpResult {
        /**
         * Starts at 1 and is set to 0 only on a success status.
         */
        private int errorCode = 1;
        private String errorMessage = "";
        /**
         * Overwritten with the real status before any result is returned.
         */
        private int httpCode = 200;
        private String body = "";
        // 返回头
        private Map<String, List<String>> headers = new HashMap<>();
        // trailer
        private Map<String, List<String>> trailers = new HashMap<>();
        // body压缩后的大小
        private long duration = 0;

        public HttpResult() {

        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
        }

        public void setTrailers(Map<String, List<String>> trailers) {
            this.trailers = trailers;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

    }
}
