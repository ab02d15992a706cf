/*
 * Plain data for one tunnel reply: status code, request id, body bytes and JSON headers.
 */
package com.dianping.nvnetwork.tunnel;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class TunnelResponse {
    static{ b.a( "e25ec6c6d74c9b06f4d8a24fdc16fbe7" ); }
    public int statusCode;
    public String id;
    public byte[] body ;
    public JSONObject headers;
}
