package dianping.com.idleshark.net.model;

import java.io.InputStream;
import java.util.HashMap;

/**
 * An idle-shark request: method, URL, headers and an optional body stream.
 */
public class NetRequest {

    private final String url;
    private final String method;
    private final InputStream input;
    private String requestId;
    private int compressType;
    private HashMap<String, String> headers;

    public NetRequest(String url, String method, InputStream input) {
        this.url = url;
        this.method = method;
        this.input = input;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public InputStream getInput() {
        return input;
    }

    /** Null until a caller names the request; the tunnel then makes one. */
    public String getRequestId() {
        return requestId;
    }

    public int getCompressType() {
        return compressType;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(name, value);
    }
}
