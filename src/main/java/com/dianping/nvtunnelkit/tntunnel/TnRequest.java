package com.dianping.nvtunnelkit.tntunnel;

import org.json.JSONObject;

/**
 * The request object sent by the client.
 */
public class TnRequest {

    /**
     * The request flag.
     */
    public int flag;
    /**
     * The request body.
     */
    public byte[] body;
    /**
     * The session ID.
     */
    public String requestId;
    /**
     * 此次请求请求头信息
     */
    public JSONObject headers;
    /**
     * 此次请求的URI
     */
    public String url;

    /**
     * 此次请求的http请求方法
     */
    public String method;

    /**
     * 请求超时时间
     */
    public long timeout;
    /**
     * 数据是否加密
     */
    public boolean secure;

    /**
     * 数据压缩类型
     */
    public int compressType;

    /**
     * TnConnection.send does not read oneWay.
     */
    public boolean oneWay;
    /**
     * JSON模式，true时请求信息以JSON形式放入securePayload，以HTTP_REQUEST包格式发送出去
     */
    boolean jsonMode;

    static {
        // Runs once when the class is loaded, before any instance exists.
        com.meituan.android.paladin.b.a("f109d8088b1233a00971dc90f359efd1");
    }
}
