/*
 * Retrofit-style interface that posts to one report endpoint, either with a list of objects as the
 * body or with a ready-made request body.
 */
package com.meituan.qcs.carrier;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.List;

interface LeopardService {

    @POST("https://report.example")
    Call<String> report(@Body List<Object> events);

    @POST("https://report.example")
    Call<String> reportRaw(@Body RequestBody events);
}
