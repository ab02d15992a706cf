/*
 * Declares the Retrofit call for the update server's version check: one GET whose full address the
 * caller gives, with the app's name, old md5, version, channel and local version as query
 * parameters.
 */
package com.meituan.android.uptodate.retrofit;

import com.meituan.android.uptodate.model.VersionInfoBean;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

/**
 * The update server's version check.
 */
public interface UpdateApi {

    /**
     * Each entry of extraParams is added as a further query parameter beside the fixed ones.
     */
    @GET
    Call<VersionInfoBean> checkVersion(@Url String url, @Query("type") int type, @Query("appName") String appName,
                                       @Query("oldMd5") String oldMd5, @Query("version") long versionCode,
                                       @Query("channel") String channel, @Query("localVersion") long localVersion,
                                       @QueryMap Map<String, String> extraParams);
}
