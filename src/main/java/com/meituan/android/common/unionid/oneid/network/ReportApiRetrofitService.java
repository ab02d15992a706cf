package com.meituan.android.common.unionid.oneid.network;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Url;

/**
 * The statistics back end's two report calls: the same body sent by POST or by PUT to the given URL.
 */
public interface ReportApiRetrofitService {
    @POST
    Call<ResponseBody> postData(@Url String url, @Body RequestBody requestBody);

    @PUT
    Call<ResponseBody> putData(@Url String url, @Body RequestBody requestBody);
}
