package com.meituan.passport.api;

import com.meituan.passport.pojo.response.FaceOpenResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.response.FaceOpenApplyResult;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import java.util.Map;
import com.meituan.passport.pojo.response.FaceCollectResult;
import com.meituan.passport.pojo.response.FaceLoginApplyResult;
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

    /** Signs in with a passed face check (the request's ticket and codes). */
    @FormUrlEncoded
    @POST("face/login")
    Observable<User> faceLogin(@FieldMap Map<String, Object> params, @Field("fingerprint") String fingerprint,
                               @Field("uuid") String uuid);

    /** Applies for face sign-in for the signed-in user: the face check to run. */
    @FormUrlEncoded
    @POST("face/open/apply")
    Observable<FaceOpenApplyResult> faceOpenApply(@FieldMap Map<String, Object> params, @Field("new_user_ext") String newUserExt,
                                                  @Field("app_key") String appKey, @Field("fingerprint") String fingerprint,
                                                  @Field("uuid") String uuid);

    /** Whether the signed-in user is offered face sign-in. */
    @FormUrlEncoded
    @POST("face/collect/show")
    Observable<FaceCollectResult> faceCollectShow(@Field("token") String token, @Field("fingerprint") String fingerprint,
                                                  @Field("uuid") String uuid);

    /** Applies for a face sign-in of a mobile: the face check to run. */
    @FormUrlEncoded
    @POST("face/login/apply")
    Observable<FaceLoginApplyResult> faceLoginApply(@FieldMap Map<String, Object> params, @Field("fingerprint") String fingerprint,
                                                    @Field("uuid") String uuid);
}
