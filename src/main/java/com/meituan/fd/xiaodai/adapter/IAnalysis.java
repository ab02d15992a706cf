package com.meituan.fd.xiaodai.adapter;

/**
 * 用于分析记录的接口
 */
public interface IAnalysis {

    /**
     * 记录错误log
     */
    void e(Class clz, String tag);

    /**
     * 记录普通log
     */
    void i(Class clz, String tag);

    /**
     * 记录异常
     */
    void exception(Class clz, Exception e);


    /**
     * 用于统计
     */
    void pv4(long id, String act, int reqCode, int resCode, int retryNubmer, int responseTime, int dnsTime, int connectTime, String data, String message);
}
