package com.dianping.nvtunnelkit.tntunnel;

import org.json.JSONObject;

/**
 * The response body returned to the client.
 */
public class TnResponse {

    /**
     * The ID of the request this response belongs to.
     */
    public String requestId;

    /**
     * The error code of the corresponding response.
     */
    public int errorCode;

    /**
     * The response body.
     */
    public byte[] rawData;

    /**
     * 解析出的secureLoad数据
     */
    public String secureLoad;

    /**
     * The headers which can be null.
     */
    public JSONObject headers;
    /**
     * 是否是ACK确认包
     */
    public boolean isAck;

    static {
        // Runs once when the class is loaded, before any instance exists.
        com.meituan.android.paladin.b.a("3e1e381359ca26c62bf329a135b9cea2");
    }
}
