package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.UserBaseInfo;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * The passport service's account requests (a Retrofit interface; AccountApiFactory makes its client).
 */
public interface AccountApi {

    /** Signs in with the ticket an identity check gave. */
    @FormUrlEncoded
    @POST("user/login/ticket")
    Observable<User> ticketLogin(@Field("ticket") String ticket, @Field("fingerprint") String fingerprint,
                                 @Field("uuid") String uuid);

    /** Whether the ticket an identity check gave can sign in, and whose account it names. */
    @FormUrlEncoded
    @POST("user/login/ticket/check")
    Observable<UserBaseInfo> ticketLoginCheck(@Field("ticket") String ticket, @Field("fingerprint") String fingerprint,
                                              @Field("uuid") String uuid);

    /** Signs in with a third party's authorisation (the map holds its type, token and openid). */
    @FormUrlEncoded
    @POST("user/login/oauth")
    Observable<User> connect(@FieldMap Map<String, Object> params, @Field("remember_me") boolean rememberMe,
                             @Field("fingerprint") String fingerprint, @Field("uuid") String uuid);
}
