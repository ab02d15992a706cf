package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.BasicRequest;
import com.meituan.android.paladin.PaladinResources;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

/**
 * 简单的HTTP网络请求数据模型实现
 * 使用用HttpRequestData接口
 */
public class HttpRequest extends BasicRequest implements HttpRequestData {

    static {
        PaladinResources.register("17dbd3b56f5b5ddc5566fddb81213271");
    }

    /**
     * 请求HTTP的get方式数据模型创建
     * @param url URL路径
     * @return 请求数据模型
     */
    public static HttpRequestData newGetRequest(String url) {
        // A GET request has no body, and its header list stays null until addHeaders supplies one.
        return new HttpRequest(url, "GET", null, null);
    }

    /**
     * 请求HTTP的post方式数据模型创建
     * @param url URL路径
     * @param nameValuePairs 紧凑的键值对
     *      这里是吧value放到一个字符串数组里面，比如：
     *      new String[]{key1, value1, key2, value2的形式}
     *
     * @return 请求数据模型
     */
    public static HttpRequestData newPostRequest(String url, String... nameValuePairs) {
        // The arguments alternate name and value. An odd trailing name is dropped by FormBody2, so
        // ("a","1","b") sends only a=1.
        return new HttpRequest(url, "POST", new FormBody2(nameValuePairs), null);
    }

    private String method;
    private InputStream body;
    private List<NameValuePair> headers;
    private long timeout;
    private Proxy proxy;
    private boolean enabled;

    /**
     * 带上URL路径、post数据模型的构造器
     * @param url URL
     * @param method HTTP请求方式
     * @param body post数据模型
     */
    public HttpRequest(String url, String method, InputStream body) {
        // Defaults for the shorter constructors are timeout 0, a null proxy and enabled false.
        this(url, method, body, null, 0);
    }

    /**
     * 封上URL（路径）、post数据模型、header头列表
     * @param url URL
     * @param method HTTP请求方式
     * @param body post数据模型
     * @param headers 把HTTP请求头都作为参数传入
     */
    public HttpRequest(String url, String method, InputStream body, List<NameValuePair> headers) {
        this(url, method, body, headers, 0);
    }

    /**
     * 封上URL（路径）、post数据模型、header头列表、超时
     * @param url URL
     * @param method HTTP请求方式
     * @param body post数据模型
     * @param headers 把HTTP请求头都作为参数传入
     * @param timeout 超时间
     */
    public HttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout) {
        this(url, method, body, headers, timeout, null);
    }

    /**
     * 封上URL（路径）、post数据模型、header头列表、超时、代理
     * @param url URL
     * @param method HTTP请求方式
     * @param body post数据模型
     * @param headers 把HTTP请求头都作为参数传入
     * @param timeout 超时间
     * @param proxy 代理
     */
    public HttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout, Proxy proxy) {
        this(url, method, body, headers, timeout, proxy, false);
    }

    /**
     * 封上URL（路径）、post数据模型、header头列表、超时、代理、标志位
     * @param url URL路径
     * @param method HTTP请求方式
     * @param body post数据模型
     * @param headers 把HTTP请求头都作为参数传入
     * @param timeout 超时间
     * @param proxy 代理
     * @param enabled 标志位
     */
    public HttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout, Proxy proxy, boolean enabled) {
        super(url);
        this.method = method;
        this.body = body;
        // The caller's list is kept as the same reference, not copied. Later addHeaders calls
        // therefore append into that caller-owned list.
        this.headers = headers;
        this.timeout = timeout;
        this.proxy = proxy;
        this.enabled = enabled;
    }

    /** {@inheritDoc} */
    @Override
    public String getMethod() {
        return method;
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getBody() {
        return body;
    }

    /** {@inheritDoc} */
    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    /** {@inheritDoc} */
    @Override
    public long getTimeout() {
        return timeout;
    }

    /**
     * 添加请求头列表
     * @param headers 请求头列表
     */
    @Override
    public void addHeaders(List<NameValuePair> headers) {
        // A null argument is ignored and leaves the current headers untouched.
        if (headers == null) {
            return;
        }
        if (this.headers != null) {
            // This appends into the existing list without removing duplicates. It throws if that
            // list does not support addAll, for example an unmodifiable one.
            this.headers.addAll(headers);
        } else {
            // With no headers yet, the argument list itself is adopted, so the next addHeaders
            // call mutates the caller's list.
            this.headers = headers;
        }
    }

    /**
     * 获得代理
     * @return 代理的Proxy模型
     */
    public Proxy getProxy() {
        return proxy;
    }

    /**
     * 获得标志位
     * @return 构造时传入的标志位
     */
    public boolean isEnabled() {
        return enabled;
    }

    public String method() {
        return getMethod();
    }

    public InputStream input() {
        return getBody();
    }

    public List<NameValuePair> headers() {
        return getHeaders();
    }

    public long timeout() {
        return getTimeout();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // This prefixes the method name, e.g. "POST: " followed by the base description.
        return method + ": " + super.toString();
    }
}
