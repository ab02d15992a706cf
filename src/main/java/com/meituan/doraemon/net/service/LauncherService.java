/*
 * Retrofit service that queries the fixed getMiniProgram path with caller query parameters and
 * maps the response to an MCResponseModel observable.
 */
package com.meituan.doraemon.net.service;

import com.meituan.doraemon.launcher.MCResponseModel;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

public interface LauncherService {
    @GET("/api/miniprogram/getMiniProgram")
    Observable<MCResponseModel> getDoraemonInfo(@QueryMap Map<String, Object> queryMap);
}
