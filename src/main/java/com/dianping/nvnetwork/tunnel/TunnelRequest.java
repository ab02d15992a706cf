/*
 * Plain data for one tunnel request: body bytes, id, method, URL, zip flag, JSON headers, timeout,
 * trace ID and encryption flag.
 */
package com.dianping.nvnetwork.tunnel;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class TunnelRequest {
    static{ b.a( "5f6549319eef6b4473410625868dc848" ); }
    public byte[] buffer;
    public String id;
    public String method;
    public String url;
    public int zip;
    public JSONObject headers;
    public int timeout;
    public String traceId ;
    public boolean isNeedEncrypt;
}
