package com.meituan.passport.api;

import com.meituan.passport.pojo.response.FaceOpenResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * The passport service's face sign-in requests (a Retrofit interface; FaceApiFactory makes its client).
 */
public interface FaceApi {

    /** Turns face sign-in on for the account the ticket names, once the face check's codes are right. */
    @FormUrlEncoded
    @POST("face/open")
    Observable<FaceOpenResult> faceOpen(@Field("ticket") String ticket, @Field("type") int type,
                                        @Field("request_code") String requestCode, @Field("response_code") String responseCode,
                                        @Field("new_user_ext") String newUserExt, @Field("app_key") String appKey);
}
