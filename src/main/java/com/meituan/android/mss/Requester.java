package com.meituan.android.mss;

/**
 * 服务端提供签名的接口
 */
public interface Requester {

    /**
     * 由 MssClient 内部调用
     */
    String request(String param);
}
