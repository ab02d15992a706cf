package com.dianping.picassoclient.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One query the client sends through its RequestService: method, url, form params and headers.
 */
public class NetworkRequest {
    public String method;
    public String url;
    public Map<String, String> params = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();

    @Override
    public String toString() {
        return "NetworkRequest{method=" + method + ", url=" + url + ", params=" + params + ", headers=" + headers + "}";
    }
}
