package com.meituan.android.time.retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;

/**
 * The time server's api: the server's current time in milliseconds.
 */
public interface SntpTimeService {

    @GET("api/currentms")
    Call<SntpNetWorkResult> getStandardNetTime();
}
