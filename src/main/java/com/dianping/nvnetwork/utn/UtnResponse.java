package com.dianping.nvnetwork.utn;

import java.util.Map;

/** An HTTP response that came over UTN. */
public class UtnResponse {
    public int statusCode;
    public Map<String, String> headers;
    public byte[] body;
}
