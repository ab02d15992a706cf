package com.meituan.passport.api;

import com.meituan.passport.pojo.YodaResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import java.util.Map;
import rx.Observable;

/**
 * The passport service's verification requests (a Retrofit interface; VerifyApiFactory makes its client).
 */
public interface VerifyApi {

    /** The page data of the verification a ticket or request code names. */
    @FormUrlEncoded
    @POST("verify/pagedata")
    Observable<YodaResult> getPageData(@Field("ticket") String ticket, @Field("fingerprint") String fingerprint,
                                       @Field("uuid") String uuid);

    /** Sends the code for the check the request type names (SMS or voice) to the request's number. */
    @FormUrlEncoded
    @POST("verify/info")
    Observable<BaseResult> info(@Field("type") int type, @FieldMap Map<String, Object> params,
                                @Field("fingerprint") String fingerprint, @Field("uuid") String uuid);

    /** Checks the code the user entered: the check's response code. */
    @FormUrlEncoded
    @POST("verify/code")
    Observable<BaseResult<YodaCodeInfo>> verify(@Field("type") int type, @FieldMap Map<String, Object> params,
                                                @Field("fingerprint") String fingerprint, @Field("uuid") String uuid);
}
