package com.meituan.android.common.locate.remote;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

/** The map-match service: a track's fixes matched to roads for a travel mode. */
public interface IRoadMatchApi {

    @POST("mapmatch")
    Call<ResponseBody> sendWithPlain(@Query("key") String key, @Query("coordinates") String coordinates,
                                     @Query("timestamps") String timestamps, @Query("radiuses") String radiuses,
                                     @Query("mode") String mode);
}
