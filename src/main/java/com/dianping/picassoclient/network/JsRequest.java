package com.dianping.picassoclient.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One JS query a Downloader sends: method, url, form body and headers.
 */
public class JsRequest {
    public String method;
    public String url;
    public Map<String, String> body = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
}
