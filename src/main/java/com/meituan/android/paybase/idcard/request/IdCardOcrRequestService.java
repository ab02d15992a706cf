package com.meituan.android.paybase.idcard.request;

import com.meituan.android.paybase.idcard.bean.AuthenticationInfo;
import com.meituan.android.paybase.idcard.bean.AuthenticationResult;
import com.meituan.android.paybase.idcard.bean.UploadImgResult;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The pay server's ID-card check: whether the account's real name is verified, the upload of each
 * side and of the hand-held photo, and the check of the two uploaded sides. Created by
 * ServiceCreator, which sends each call at once and hands its answer to the page's callback.
 */
public interface IdCardOcrRequestService {

    @FormUrlEncoded
    @POST("/api/mpm/idcard/authentication")
    Call<AuthenticationInfo> getAuthentication(@Field("bizId") String bizId);

    @Multipart
    @POST("/api/mpm/idcard/uploadidimg")
    Call<UploadImgResult> uploadIDImg(@Part MultipartBody.Part image, @Part("bizId") String bizId);

    @Multipart
    @POST("/api/mpm/idcard/uploadhandheldimg")
    Call<UploadImgResult> uploadHandheldImg(@Part MultipartBody.Part image, @Part("bizId") String bizId);

    @FormUrlEncoded
    @POST("/api/mpm/idcard/authenticate")
    Call<AuthenticationResult> authenticate(@Field("frontUrl") String frontUrl, @Field("backUrl") String backUrl,
                                            @Field("bizId") String bizId);
}
