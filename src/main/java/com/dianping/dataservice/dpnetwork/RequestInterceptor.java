package com.dianping.dataservice.dpnetwork;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpRequest;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

/**
 * 请求拦截器
 *
 */
public interface RequestInterceptor {
    
    /**
     * 处理请求url
     * 
     * @param request
     * @return
     * @throws Exception 
     */
    public String processRequestUrl(HttpRequest request) throws Exception;
    
    /**
     * 处理请求的Body内容，如POST数据等
     * @param baseRequest
     * @return
     */
    public InputStream processBody(HttpRequest baseRequest);
    
    
    /**
     * 处理请求的Header信息。
     * 
     * @param request
     * @return
     */
    public List<NameValuePair> processHeaders(HttpRequest request);
    
    /** 
     * 设置优先通道类型。
     * 
     * @param request
     * @return
     */
    public int processTunnel(HttpRequest request);
    
    
    /**
     * Gives the timeout for this request as a long. HttpURLConnectionImpl keeps its own timeout as
     * a long in milliseconds.
     */
    public long processTimeout(HttpRequest request);
    
    /**
     * 处理http请求需要使用的Proxy
     * @param request
     * @return null|Proxy
     */
    public Proxy processProxy(HttpRequest request);
    
}
