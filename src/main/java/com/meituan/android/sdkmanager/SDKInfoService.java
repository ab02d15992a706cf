package com.meituan.android.sdkmanager;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

/**
 * The SDK manager's one call: may this SDK version run in this app?
 */
interface SDKInfoService {
    @GET("/sdkmanager/api/sdkinfo")
    Call<SdkManageResult> getSDKManageResult(@QueryMap Map<String, Object> queryMap);
}
