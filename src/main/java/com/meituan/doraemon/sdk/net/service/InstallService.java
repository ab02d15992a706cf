/*
 * Retrofit service whose single GET fetches whatever URL is passed per call, not a fixed path.
 */
package com.meituan.doraemon.sdk.net.service;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Url;

import rx.Observable;

public interface InstallService {

    @GET
    Observable<ResponseBody> downLoadFile(@Url String url);

}
