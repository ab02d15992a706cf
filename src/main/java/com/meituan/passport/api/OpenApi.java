package com.meituan.passport.api;

import com.meituan.passport.pojo.Result;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import com.meituan.passport.pojo.BindStatus;
import rx.Observable;

/**
 * The passport service's open requests (a Retrofit interface; AbsApiFactory makes its client).
 */
public interface OpenApi {

    /** The signed-in user's avatar taken again from the WeChat account the data's token and openid name. */
    @FormUrlEncoded
    @POST("user/weixin/avatar/refresh")
    Observable<Object> refreshWeixinAvatar(@Field("data") String data, @Field("api_params") String apiParams);

    /** A new password for the phone the request names, once its texted code is right. */
    @FormUrlEncoded
    @POST("user/password/reset")
    Observable<Result> resetPasswordV2(@FieldMap Map<String, Object> params, @Field("fingerprint") String fingerprint,
                                       @Field("uuid") String uuid);

    /** Binds the QQ or WeChat account of the params to the signed-in user (confirm 1 takes it from another account). */
    @FormUrlEncoded
    @POST("user/oauth/bind")
    Observable<BindStatus> bind(@FieldMap Map<String, String> params);

    /** Binds after a passed identity check, with its codes and ticket. */
    @FormUrlEncoded
    @POST("user/oauth/bind/verify")
    Observable<BindStatus> secondVerifyBindThird(@Field("confirm") boolean confirm, @Field("responseCode") String responseCode,
                                                 @Field("userTicket") String userTicket, @Field("requestCode") String requestCode);
}
