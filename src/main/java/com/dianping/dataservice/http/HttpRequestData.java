package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request2;

import java.io.InputStream;
import java.util.List;

/**
 * HTTP网络请求数据模型
 */
public interface HttpRequestData extends Request2 {

    /**
     * 该请求的HTTP请求方式
     * @return 如post、get、delete、put、head、trace、connect
     */
    public abstract String getMethod();

    /**
     * 批量添加请求头
     * @param headers 请求头列表
     */
    public abstract void addHeaders(List<NameValuePair> headers);

    /**
     * 获得post数据模型
     * @return post数据模型
     */
    public abstract InputStream getBody();

    /**
     * 获得HTTP请求头列表
     * @return 请求头列表
     */
    public abstract List<NameValuePair> getHeaders();

    /**
     * 获得该请求的超时时间
     * @return 超时时间
     */
    public abstract long getTimeout();

}
