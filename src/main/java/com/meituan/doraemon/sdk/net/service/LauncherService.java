/*
 * Retrofit service with one GET to a fixed mini-program path, sending each map entry as a query
 * parameter.
 */
package com.meituan.doraemon.sdk.net.service;

import com.meituan.doraemon.sdk.launcher.MCResponseModel;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

public interface LauncherService {

    @GET("/api/miniprogram/getMiniProgram")
    Observable<MCResponseModel> getDoraemonInfo(@QueryMap Map<String, Object> queryParams);

}
