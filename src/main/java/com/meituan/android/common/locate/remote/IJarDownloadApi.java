package com.meituan.android.common.locate.remote;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/** The download of the location SDK's collector package (the Megrez native libraries, zipped). */
public interface IJarDownloadApi {

    @GET("download/locatejar")
    Call<ResponseBody> downloadMegrezJar(@Query("appPackageName") String appPackageName,
                                         @Query("locationSDKVersion") String locationSdkVersion,
                                         @Query("appVersion") String appVersion);
}
