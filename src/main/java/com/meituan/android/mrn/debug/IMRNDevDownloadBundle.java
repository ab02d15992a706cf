/*
 * Describes the debug bundle service as a Retrofit-style interface whose calls return RxJava
 * Observables that emit the parsed responses.
 */
package com.meituan.android.mrn.debug;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

public interface IMRNDevDownloadBundle {
    /**
     * The request object is sent as the body, and bundleName goes in the query string.
     */
    @POST("/appupdate/mrn/bundle")
    Observable<MRNDevAppupdateBundleResponse> bundle(@Body MRNDevAppupdateBundleRequest request, @Query("bundleName") String bundleName);

    @GET("/api/mrn/new/listHost")
    Observable<MRNDevListBundleResponse> listHost(@Query("name") String name, @Query("is_parent") String is_parent, @Query("org") String org);
}
