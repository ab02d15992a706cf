/*
 * Carries the outcome of an HTTP request as a ResultPair holding the result and the error,
 * together with the channel type number and the response headers. HttpResponseInfo reads these
 * back through getType and getHeaders.
 */
package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpResponseInfo;
import com.dianping.dataservice.impl.ResultPair;
import com.meituan.android.paladin.PaladinResources;

import java.util.List;

/**
 * HTTP连接返回数据模型
 */
public class HttpResponseImpl extends ResultPair implements HttpResponseInfo {

    /** HTTP连接通道类型 */
    private int type;
    /** HTTP头列表 */
    private List<NameValuePair> headers;

    static {
        PaladinResources.register("adaa2dd815e35766973649b5d31861d1");
    }

    /**
     * HTTP连接返回数据模型构造
     * @param type HTTP连接通道类型
     * @param result 请求的结果
     * @param headers HTTP头列表
     * @param error 请求的错误
     */
    public HttpResponseImpl(int type, Object result, List<NameValuePair> headers, Object error) {
        super(result, error);
        this.type = type;
        // The header list is kept as the same reference that was passed in; it is not copied.
        this.headers = headers;
    }

    /** {@inheritDoc} */
    @Override
    public int getType() {
        return type;
    }

    /** {@inheritDoc} */
    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }
}
