/*
 * Retrofit interface whose annotations map each method to one HTTP call on paths relative to the
 * client's base URL; Retrofit builds the implementation, and every method returns an rx Observable
 * that emits the parsed body. Most calls are form-encoded POSTs that send a caller-built map as
 * the fields, so the required keys live with the callers, not here. Responses come wrapped in
 * BizApiResponse with a typed payload. The one exception is captcha, which returns the raw
 * ResponseBody. Several endpoints come in pairs (plain and V2/v4/v5 paths), and callers pick one
 * by method.
 */
package com.meituan.epassport.libcore.network.retrofit;

import com.meituan.epassport.libcore.modules.model.ScanLoginResult;
import com.meituan.epassport.libcore.modules.model.WXBindResult;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.modules.password.model.SmsCodeVerifyResult;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

/**
 * EPassport 相关请求定义
 * 注:请求路径不必包含baseUrl中的请求地址
 */
public interface EPassportApi {

    /**
     * 获取当前接入方信息
     */
    @GET("/bizapi/bizinfo")
    Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo();

    /**
     * 获取验证码
     */
    @GET("/bizverify/captcha")
    Observable<ResponseBody> captcha(@Query("captcha_v_token") String captchaVToken, @Query("verify_event") int verifyEvent);

    /**
     * 修改账号敏感信息
     */
    @FormUrlEncoded
    @POST("/bizapi/bizmodify")
    Observable<BizApiResponse<IntResult>> modifySensetive(@FieldMap Map<String, String> options);

    /**
     * children set passport account modify.
     */
    @FormUrlEncoded
    @POST("/bizapi/modifysub")
    Observable<BizApiResponse<IntResult>> modifySub(@FieldMap Map<String, String> options);

    /**
     * account/password sign up
     */
    @FormUrlEncoded
    @POST("/bizapi/signupv3")
    Observable<BizApiResponse<User>> signUp(@FieldMap Map<String, String> options);

    /**
     * account/password sign up, the newer version
     */
    @FormUrlEncoded
    @POST("/bizapi/signupv4")
    Observable<BizApiResponse<User>> signUpV2(@FieldMap Map<String, String> options);

    /**
     * children set passport account create.
     */
    @FormUrlEncoded
    @POST("/bizapi/signupsub")
    Observable<BizApiResponse<SubAccountBean>> signUpSub(@FieldMap Map<String, String> options);

    /**
     * mobile sign up
     */
    @FormUrlEncoded
    @POST("/bizapi/mobilesignup")
    Observable<BizApiResponse<User>> mobileSignUp(@FieldMap Map<String, String> options);


    /**
     * Log in with account and password.
     */
    @FormUrlEncoded
    @POST("/bizapi/loginv3")
    Observable<BizApiResponse<User>> loginWithAccount(@FieldMap Map<String, String> options);

    /**
     * Same form-map shape and User payload as loginWithAccount, but posted to the loginv5 path;
     * switching a caller between the two changes only the server route, not the Java types.
     */
    @FormUrlEncoded
    @POST("/bizapi/loginv5")
    Observable<BizApiResponse<User>> loginWithAccountV2(@FieldMap Map<String, String> options);


    /**
     * Send sms for password reset.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> sendSmsForPassword(@FieldMap Map<String, String> options);

    /**
     * Counterpart of sendSmsForPassword on the sendAccountSmsV2 path; it takes the same field map
     * and returns the same PhoneResult payload, so callers can swap between them without touching
     * response handling.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendAccountSmsV2")
    Observable<BizApiResponse<PhoneResult>> sendSmsForPasswordV2(@FieldMap Map<String, String> options);

    /**
     * Verify the sms code sent for password reset.
     */
    @FormUrlEncoded
    @POST("/bizverify/verifyAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> verifySmsPassword(@FieldMap Map<String, String> options);

    /**
     * Reset password.
     */
    @FormUrlEncoded
    @POST("/findaccount/resetpassword")
    Observable<BizApiResponse<PhoneResult>> resetPassword(@FieldMap Map<String, String> options);

    /**
     * Find password - find account by mobile number
     */
    @FormUrlEncoded
    @POST("/bizapi/rms/findpassword")
    Observable<BizApiResponse<PhoneResult>> findPasswordByMobile(@FieldMap Map<String, String> options);

    /**
     * Find password - accountverify
     */
    @FormUrlEncoded
    @POST("/bizapi/rms/acctverify")
    Observable<BizApiResponse<SmsCodeVerifyResult>> ngVerifySmsCode(@FieldMap Map<String, String> options);

    /**
     * Posts the caller's fields to the logged-in-account SMS route and parses a PhoneResult. It is
     * paired with verifyLoggedInAccountSmsCode below, which checks the code this call triggers.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendLoggedInAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> sendLoggedInAccountSmsCode(@FieldMap Map<String, String> options);

    /**
     * Verification half of the logged-in-account SMS pair. It has the same PhoneResult payload as
     * the send call, so one response handler can serve both steps.
     */
    @FormUrlEncoded
    @POST("/bizverify/verifyLoggedInAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> verifyLoggedInAccountSmsCode(@FieldMap Map<String, String> options);

    /**
     * 查询子帐号信息
     */
    @GET("/bizapi/getsubinfo")
    Observable<BizApiResponse<SubAccountBean.BizAcctInfoTOBean>> querySubAccInfo(@Query("loginToken") String loginToken, @Query("id") String childrenloginToken);

    /**
     * 查询手机号关联的账号
     */
    @GET("/findaccount/listbymobile")
    Observable<BizApiResponse<AccInfo>> getListByMobile(@QueryMap Map<String, String> options);

    /**
     * 查询账号关联的手机号(掩码)
     */
    @GET("/findaccount/maskmobile")
    @Deprecated
    Observable<BizApiResponse<PhoneInfo>> getMaskMobile(@QueryMap Map<String, String> options);

    /**
     * @see #getMaskMobile(Map)
     */
    @GET("/findaccount/maskmobileV2")
    Observable<BizApiResponse<PhoneInfo>> getMaskMobileV2(@QueryMap Map<String, String> options);

    /**
     * Log out.
     *
     * @see LogoutResult
     */
    @Headers("Content-type:application/json")
    @POST("/bizapi/logout")
    Observable<BizApiResponse<LogoutResult>> logout();

    /**
     * Log in with mobile number.
     *
     * @param options 登陆相关的参数
     * @see User
     */
    @FormUrlEncoded
    @POST("/bizapi/mobileloginv3")
    Observable<BizApiResponse<User>> loginWithMobile(@FieldMap Map<String, String> options);

    /**
     * 刷新token
     *
     * @see RefreshToken
     */
    @FormUrlEncoded
    @POST("/bizapi/refreshtoken")
    Observable<BizApiResponse<RefreshToken>> refreshToken(@FieldMap Map<String, String> options);

    /**
     * 修改登录账号
     */
    @FormUrlEncoded
    @POST("/bizapi/resetlogin")
    Observable<BizApiResponse<IntResult>> changeAccount(@FieldMap Map<String, String> options);

    /**
     * 修改账号密码
     */
    @FormUrlEncoded
    @POST("/bizapi/resetpassword")
    Observable<BizApiResponse<IntResult>> changePassword(@FieldMap Map<String, String> options);

    /**
     * 三方账号通过手机号绑定
     *
     * @see User
     */
    @FormUrlEncoded
    @POST("/bizapi/thirdparty/mobilebind")
    Observable<BizApiResponse<User>> bindWithMobile(@FieldMap Map<String, String> options);

    /**
     * 三方账号通过账号绑定
     *
     * @see User
     */
    @FormUrlEncoded
    @POST("/bizapi/thirdparty/accountbind")
    Observable<BizApiResponse<User>> bindWithAccount(@FieldMap Map<String, String> options);

    /**
     * 微信登陆
     *
     * @see User
     */
    @FormUrlEncoded
    @POST("/bizapi/thirdparty/login")
    Observable<BizApiResponse<User>> loginWithWX(@FieldMap Map<String, String> options);

    /**
     * 绑定三方账号
     *
     * @see WXBindResult
     */
    @FormUrlEncoded
    @POST("/bizapi/thirdparty/bind")
    Observable<BizApiResponse<WXBindResult>> bindWX(@FieldMap Map<String, String> options);

    /**
     * 解绑三方账号
     *
     * @see WXBindResult
     */
    @FormUrlEncoded
    @POST("/bizapi/thirdparty/unbind")
    Observable<BizApiResponse<WXBindResult>> unbindWX(@FieldMap Map<String, String> options);

    /**
     * Generic bizverify SMS send. It returns PhoneResult, unlike the mobile-login sends further
     * down, which return SendSmsResult.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendSmsCode")
    Observable<BizApiResponse<PhoneResult>> sendSmsCode(@FieldMap Map<String, String> options);

    /**
     * V2 route of sendSmsCode, with an identical signature, so only the path differs between the
     * two.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendSmsCodeV2")
    Observable<BizApiResponse<PhoneResult>> sendSmsCodeV2(@FieldMap Map<String, String> options);


    /**
     * Requests a voice code for mobile login. The payload type is SendSmsResult, matching
     * sendMobileLoginSms rather than the PhoneResult used by the other bizverify sends.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendMobileLoginVoiceCode")
    Observable<BizApiResponse<SendSmsResult>> mobileVoiceVerify(@FieldMap Map<String, String> options);

    /**
     * Sends the mobile-login SMS. Its result type is shared with the voice variant above and the
     * V2 variant below.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendMobileLoginSms")
    Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSms(@FieldMap Map<String, String> options);

    /**
     * V2 path of sendMobileLoginSms with the same fields map and SendSmsResult payload.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendMobileLoginSmsV2")
    Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSmsV2(@FieldMap Map<String, String> options);


    /**
     * Completes a voice-code login: posts to mobileLoginViaVoiceV2 and returns a User, like the
     * other login endpoints.
     */
    @FormUrlEncoded
    @POST("/bizapi/mobileLoginViaVoiceV2")
    Observable<BizApiResponse<User>> mobileLoginViaVoice(@FieldMap Map<String, String> options);

    /**
     * Checks a code on the generic bizverify route and returns PhoneResult, matching sendSmsCode's
     * payload.
     */
    @FormUrlEncoded
    @POST("/bizverify/verifySmsCode")
    Observable<BizApiResponse<PhoneResult>> verifySmsCode(@FieldMap Map<String, String> options);


    @FormUrlEncoded
    @POST("/gw/qrcode/qrcodeScan")
    Observable<BizApiResponse<ScanLoginResult>> qrCodeScan(@Field("token") String token, @Field("uniqueId") String uniqueId, @Field("pc_uuid") String pc_uuid, @Field("platform") String platform);

    /**
     * The Java parameter action is sent under the form key type, next to the same token, uniqueId,
     * pc_uuid and platform fields as qrCodeScan; both return ScanLoginResult.
     */
    @FormUrlEncoded
    @POST("/gw/qrcode/sacnLogin")
    Observable<BizApiResponse<ScanLoginResult>> appScanConfirmLogin(@Field("token") String token, @Field("type") int action, @Field("uniqueId") String uniqueId, @Field("pc_uuid") String pc_uuid, @Field("platform") String platform);

    /**
     * Login on the rms route with a caller-built field map. It returns the same User payload as
     * the other login calls.
     */
    @FormUrlEncoded
    @POST("/bizapi/rms/login")
    Observable<BizApiResponse<User>> loginWithRms(@FieldMap Map<String, String> options);

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("/bizapi/bindmobile")
    Observable<BizApiResponse<PhoneResult>> bindMobile(@FieldMap Map<String, String> options);

}
