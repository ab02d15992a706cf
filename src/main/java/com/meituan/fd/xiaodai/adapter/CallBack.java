package com.meituan.fd.xiaodai.adapter;

/**
 * 自定义服务接口回调
 */
public interface CallBack<T> {


    //成功回调
    void onResponseSuccessData(T result);

    //服务器数据异常回调
    void onResponseErrorData(String result);


}
