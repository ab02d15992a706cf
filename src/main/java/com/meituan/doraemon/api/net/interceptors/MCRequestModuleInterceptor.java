package com.meituan.doraemon.api.net.interceptors;

import com.meituan.doraemon.api.net.request.IRequestCallback;

import org.json.JSONObject;

/**
 * 作用：RN/H5 向外发送自定义请求
 */
public interface MCRequestModuleInterceptor {

    /**
     * 向外发送自定义请求
     * @param chain 自定义请求的责任链
     * @param callback 请求访问的回调
     */
    void intercept(Chain chain, IRequestCallback callback);

    /**
     * 自定义请求的责任链
     */
    interface Chain {
        /**
         * 责任链方法: 继续处理下一个 自定义请求
         * @param newRequest 新的请求参数
         * @param callback 回调
         */
        void proceed(JSONObject newRequest, IRequestCallback callback);

        /**
         * 获取当前请求的参数
         */
        JSONObject getRequest();

        /**
         * 获取原始参数
         */
        JSONObject getOriginalRequest();

        /**
         * 获取请求方法
         */
        String getMethod();
    }
}
