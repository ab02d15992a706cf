package com.dianping.titans.service;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

import java.util.List;

/**
 * The service worker's requests: the bundle server's answer for the scopes asked about, a scope's
 * offline rules (the config a page registers), and the debug report of an offline hit.
 */
interface Api {
    @POST
    Call<NetResult.OfflineBundleResult> getOfflineBundles(@Url String url, @Body JSONObject body);

    @GET
    Call<List<ServiceConfig>> getServiceConfigs(@Url String url);

    @POST
    Call<ResponseBody> postJSON(@Url String url, @Body JSONObject body);
}
