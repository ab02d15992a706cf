package com.meituan.passport.api;

import com.meituan.passport.pojo.YodaResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * The passport service's verification requests (a Retrofit interface; VerifyApiFactory makes its client).
 */
public interface VerifyApi {

    /** The page data of the verification a ticket or request code names. */
    @FormUrlEncoded
    @POST("verify/pagedata")
    Observable<YodaResult> getPageData(@Field("ticket") String ticket, @Field("fingerprint") String fingerprint,
                                       @Field("uuid") String uuid);
}
