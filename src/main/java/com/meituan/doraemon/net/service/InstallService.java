/*
 * Retrofit service that fetches the raw body of the given url as an Observable.
 */
package com.meituan.doraemon.net.service;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Url;

import rx.Observable;

public interface InstallService {
    @GET
    Observable<ResponseBody> downLoadFile(@Url String url);
}
