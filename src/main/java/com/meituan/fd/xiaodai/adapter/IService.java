/*
 * Declares the asynchronous request operations: form POST, GET, single-file upload and streamed
 * download, each reporting through a CallBack. It also declares a factory for Retrofit interface
 * proxies.
 */
package com.meituan.fd.xiaodai.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import java.io.InputStream;
import java.util.Map;

/**
 * Every request method returns void, so the outcome arrives only through the CallBack; responseCls
 * names the type the payload is parsed into.
 */
public interface IService {

    /**
     * 发起一次post请求
     */
    public <T> void commonPostReq(final FragmentActivity activityContext, final Class<T> responseCls, String apiPath, Map<String, String> paramsMap, @NonNull final CallBack<T> callBack);

    /**
     * 发起一次GET请求
     */
    public <T> void commonGetReq(FragmentActivity activityContext, final Class<T> responseCls, String apiPath, Map<String, String> paramsMap, @NonNull CallBack<T> callBack);

    /**
     * 文件上传
     */
    public <T> void commonFileUploadReq(FragmentActivity activityContext, final Class<T> responseCls, String apiPath, String filePath, @NonNull CallBack<T> callBack);

    /**
     * 文件下载
     */
    public void commonFileDownloadReq(FragmentActivity activityContext, final Class<InputStream> responseCls, String apiPath, Map<String, String> paramsMap, @NonNull CallBack<InputStream> callBack);


    /**
     * 创建基础retrofit服务
     */
    <T> T createService(Class<T> tClass);

}
