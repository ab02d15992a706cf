package com.meituan.doraemon.sdk.device;

/**
 * 打印请求
 *
 */
public interface IMCPrint {
    /**
     * 打印
     *
     * @param params 请求参数
     */
    void print(String params);
}
