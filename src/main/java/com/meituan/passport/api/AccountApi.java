package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.UserBaseInfo;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.Result;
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

    /** Signs in with the account (mobile or name) and password; after a passed risk check, with its codes. */
    @FormUrlEncoded
    @POST("user/login/password")
    Observable<User> loginv7(@FieldMap Map<String, Object> params, @Field("requestCode") String requestCode,
                             @Field("responseCode") String responseCode, @Field("fingerprint") String fingerprint,
                             @Field("uuid") String uuid);

    /** Binds the texted mobile to the account a bind ticket names and signs in; confirm 1 takes it from another account. */
    @FormUrlEncoded
    @POST("user/mobile/bindlogin")
    Observable<User> bindmobilelogin(@FieldMap Map<String, Object> params, @Field("confirm") int confirm,
                                     @Field("fingerprint") String fingerprint, @Field("uuid") String uuid);

    /** Asks for a sign-in code to the mobile: the page data of the code check. */
    @FormUrlEncoded
    @POST("user/login/mobile/apply")
    Observable<YodaResult> mobileLoginApply(@Field("encryptMobile") String mobile, @Field("countryCode") String countryCode,
                                            @Field("cookieMode") int cookieMode, @Field("verifyMode") int verifyMode,
                                            @Field("ticket") String ticket, @Field("responseCode") String responseCode,
                                            @Field("confirm") int confirm, @Field("fingerprint") String fingerprint,
                                            @Field("uuid") String uuid);

    /** Asks for a sign-in code to the mobile of the request, by the carrier's number when it may. */
    @FormUrlEncoded
    @POST("user/login/mobile/code")
    Observable<YodaResult> peaseRequestCode(@FieldMap Map<String, Object> params, @Field("cookieMode") int cookieMode,
                                            @Field("verifyMode") int verifyMode, @Field("operator") String operator,
                                            @Field("confirm") int confirm, @Field("fingerprint") String fingerprint,
                                            @Field("uuid") String uuid);

    /** Signs in (or up) with the mobile and the texted code the code check passed. */
    @FormUrlEncoded
    @POST("user/login/mobile")
    Observable<User> mobileLoginv3(@FieldMap Map<String, Object> params, @Field("responseCode") String responseCode,
                                   @Field("fingerprint") String fingerprint, @Field("uuid") String uuid,
                                   @Field("keepSession") String keepSession);

    /** Asks for the code that binds a mobile: the page data of the code check. */
    @FormUrlEncoded
    @POST("user/mobile/bindlogin/code")
    Observable<YodaResult> bindMobileLoginCode(@FieldMap Map<String, Object> params, @Field("fingerprint") String fingerprint,
                                               @Field("uuid") String uuid);

    /** Signs in with the ticket of a passed identity check. */
    @FormUrlEncoded
    @POST("user/login/verify")
    Observable<User> verifyLogin(@Field("responseCode") String responseCode, @Field("userTicket") String userTicket,
                                 @Field("requestCode") String requestCode, @Field("fingerprint") String fingerprint);

    /** Whether the user name may be taken. */
    @FormUrlEncoded
    @POST("user/name/check")
    Observable<Result> checkUserName(@Field("username") String username, @Field("fingerprint") String fingerprint,
                                     @Field("uuid") String uuid);

    /** Binds the texted mobile to the signed-in user. */
    @FormUrlEncoded
    @POST("user/mobile/bind")
    Observable<User> bindPhone(@FieldMap Map<String, Object> params, @Field("token") String token,
                               @Field("fingerprint") String fingerprint, @Field("uuid") String uuid);

    /** Ends the identity check of a number given out again, signing its owner in. */
    @FormUrlEncoded
    @POST("user/identify/verify")
    Observable<User> identifyVerification(@FieldMap Map<String, Object> params, @Field("fingerprint") String fingerprint,
                                          @Field("uuid") String uuid);

    /** Trades the session's token, with its refresh credential, for a new one: the result's token. */
    @FormUrlEncoded
    @POST("user/token/refresh")
    Observable<Result> refeshToken(@Field("token") String token, @Field("refresh_token") String refreshToken);
}
