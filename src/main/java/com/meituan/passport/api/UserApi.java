package com.meituan.passport.api;

import com.meituan.passport.pojo.Result;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import com.meituan.passport.pojo.User;
import rx.Observable;

/**
 * The passport service's user requests (a Retrofit interface; UserApiFactory makes its client).
 */
public interface UserApi {

    /** Tells the service a user signed out (the request's map says who and how). */
    @FormUrlEncoded
    @POST("logout/report")
    Observable<Result> reportLogoutInfo(@Field("fingerprint") String fingerprint, @Field("uuid") String uuid,
                                        @FieldMap Map<String, Object> params);

    /** Signs in with the session another app of the family shared (its token and secret). */
    @FormUrlEncoded
    @POST("share/login")
    Observable<User> newShareLogin(@Field("fingerprint") String fingerprint, @Field("secret") String secret,
                                   @Field("token") String token);
}
