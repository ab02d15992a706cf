package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * The passport service's Operator requests (a Retrofit interface; AbsApiFactory makes its client).
 */
public interface OperatorApi {

    /** One-tap sign-in with the China Mobile number token (or, after an identity check, its codes). */
    @FormUrlEncoded
    @POST("chinamobile/login")
    Observable<User> chinamobileLogin(@Field("token") String token, @Field("uuid") String uuid,
                                      @Field("fingerprint") String fingerprint, @Field("appId") String appId,
                                      @Field("accessToken") String accessToken, @Field("openid") String openid,
                                      @Field("ticket") String ticket, @Field("extra") String extra);

    /** Signs up the China Mobile number a registration ticket names. */
    @FormUrlEncoded
    @POST("chinamobile/ticket")
    Observable<User> chinamobileTicketLogin(@Field("uuid") String uuid, @Field("ticket") String ticket,
                                            @Field("fingerprint") String fingerprint);

    /** One-tap sign-in with the China Telecom number token (or, after an identity check, its codes). */
    @FormUrlEncoded
    @POST("chinatelecom/login")
    Observable<User> chinatelecomLogin(@Field("token") String token, @Field("uuid") String uuid,
                                       @Field("fingerprint") String fingerprint, @Field("appId") String appId,
                                       @Field("code") String code, @Field("accessToken") String accessToken,
                                       @Field("traceId") String traceId, @Field("extra") String extra);

    /** Signs up the China Telecom number a registration ticket names. */
    @FormUrlEncoded
    @POST("chinatelecom/ticket")
    Observable<User> chinatelecomTicketLogin(@Field("uuid") String uuid, @Field("ticket") String ticket,
                                             @Field("fingerprint") String fingerprint);
}
