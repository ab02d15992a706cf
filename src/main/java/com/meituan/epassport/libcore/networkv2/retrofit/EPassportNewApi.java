/*
 * Retrofit interface for the account gateway. Each method POSTs a form built from the given map to
 * a fixed /gw path and returns an rx Observable of the reply wrapped in EPassportApiResponse. The
 * calls cover login by mobile or password, sign-up, name change, third-party bind info, mobile
 * binding, and the SMS and voice code requests.
 */
package com.meituan.epassport.libcore.networkv2.retrofit;

import com.meituan.epassport.libcore.modules.model.ThirdBindInfo;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * Seven of the ten methods mark the field map as already encoded, so the caller must URL-encode
 * those values; accountSignUp, getBindInfo and sendSignUpSmsCode use a plain FieldMap and Retrofit
 * encodes their values. If these calls pass through AuthInterceptor, their form bodies are turned
 * into JSON with the encoded values copied as they are. None of these paths contains a
 * noTokenPaths entry, so a stored token is added to each.
 */
public interface EPassportNewApi {

    //--------------------------------登录接口-----------------------------------//


    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("/gw/login/mobile")
    Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(
            @FieldMap(encoded = true) Map<String, String> fieldMap
    );

    /**
     * 密码登录
     */
    @FormUrlEncoded
    @POST("/gw/login/password")
    Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(
            @FieldMap(encoded = true) Map<String, String> fieldMap);


    /**
     * 账号注册
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup")
    Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(
            @FieldMap Map<String, String> fieldMap);

    /**
     * 修改用户昵称
     */
    @FormUrlEncoded
    @POST("/gw/account/modify/name")
    Observable<EPassportApiResponse<NormalResponse>> modifyName(
            @FieldMap(encoded = true) Map<String, String> fieldMap);

    /**
     * 获取三方账号绑定信息
     */
    @FormUrlEncoded
    @POST("/gw/third/bindInfo")
    Observable<EPassportApiResponse<ThirdBindInfo>> getBindInfo(
            @FieldMap Map<String, String> fieldMap);

    /**
     * 手机号绑定
     */
    @FormUrlEncoded
    @POST("/gw/account/mobileBind")
    Observable<EPassportApiResponse<NormalResponse>> mobileBind(
            @FieldMap(encoded = true) Map<String, String> fieldMap);

    //--------------------------------验证码接口-----------------------------------//
    /**
     * 发送登录短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/login/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(
            @FieldMap(encoded = true) Map<String, String> fieldMap);


    /**
     * 语音验证码
     */
    @FormUrlEncoded
    @POST("/gw/login/sendVoiceCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(
            @FieldMap(encoded = true) Map<String, String> fieldMap);


    /**
     * 发送注册短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantsignup/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(
            @FieldMap Map<String, String> fieldMap);

    /**
     * 发送手机号绑定短信验证码
     */
    @FormUrlEncoded
    @POST("/gw/account/bindPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(
            @FieldMap(encoded = true) Map<String, String> fieldMap);
}
