package com.meituan.android.mrn.monitor;

import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * The JS error report service (its base is the report host MRNJSCallExceptionHandler names): a
 * JSON array of error reports (MRNErrorRequest), sent as a form with the bundle as the referer.
 */
public interface IMRNApiLog {

    @FormUrlEncoded
    @POST("log")
    Observable<String> log(@Header("Referer") String referer, @Field("flag") String flag, @Field("content") String content);
}
