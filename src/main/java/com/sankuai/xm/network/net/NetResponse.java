/*
 * Holder for a response's status, headers, body text, request and response times and cached flag.
 * readBody fills the body from a stream.
 */
package com.sankuai.xm.network.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class NetResponse {

    private int statusCode;
    private String statusMessage;
    private Map<String, String> headers;
    private String body;
    private long requestTime;
    private long responseTime;
    private boolean cached;

    static {
        com.meituan.android.paladin.b.a("f15dfdd7c02eee51d3c704e64455ac6e");
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Reads the stream to its end into memory and decodes it with the platform default charset. A
     * null stream or an IOException leaves body null, and the input stream itself is not closed
     * here.
     */
    public void readBody(InputStream inputStream) {
        if (inputStream == null) {
            body = null;
            return;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        final byte[] buffer = new byte[512];
        try {
            int newLen = 0;
            // Each read takes at most 512 bytes. A 1300-byte stream needs at least three reads
            // (for example 512, 512 and 276) before read returns -1.
            while ((newLen = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, newLen);
            }
            body = new String(baos.toByteArray());
        } catch (IOException e) {
            // Bytes read before the failure are discarded rather than kept as a partial body.
            body = null;
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, but close declares IOException,
                // so the catch is still required.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
