/*
 * Retrofit service with two POST calls to the same update-check path, each returning an rx
 * Observable of the response; both send the request object as the body and ci as a query
 * parameter.
 */
package com.meituan.android.mrn.update;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

import rx.Observable;

public interface IMRNCheckUpdate {

    /**
     * This form adds every commonParams entry as a query parameter.
     */
    @POST("appupdate/mrn/checkUpdateV3")
    Observable<MRNCheckUpdateResponse> checkUpdate(@Query("ci") long ci, @QueryMap Map<String, String> commonParams, @Body MRNCheckUpdateRequest request);

    /** The check for the named bundles only (empty: all the request holds). */
    @POST("appupdate/mrn/checkUpdateV3")
    Observable<MRNCheckUpdateResponse> checkUpdate(@Query("ci") long ci, @Query("bundleNames") String bundleNames, @Body MRNCheckUpdateRequest request);

}
