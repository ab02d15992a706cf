/*
 * Holds the default pre-render targets: a home page and a list page, each named by bundle and page
 * name, plus the requests for the list page. The constructor builds the filter, status and list
 * requests in that order and appends them to requests, so the list keeps that order. isValid
 * checks that all four names are non-empty and that at least one request exists. Because every
 * field is public, callers can change any of them after construction, and that can make a new
 * instance fail isValid.
 */
package com.meituan.doraemonplugin.plugins.nsr.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 预渲染的default配置
 */
public class DefaultNsrConfig {
    //首页bundleName
    public String homeBundleName = "rn_mc_dpmer-biz-home-landing-mrn";
    //首页pageName
    public String homePageName = "allfuncpage";

    //列表 bundleName
    public String listBundleName = "rn_gc_merchant-business-customermanagement-mrnmodules";
    //列表 pageName
    public String listPageName = "CustomerListPage";
    //请求体
    public List<MapiRequest> requests = new ArrayList<>();

    static {
        com.meituan.android.paladin.b.a("047b37bdd007ce0bb1dfa20a7757d6a4");
    }

    /**
     * Any JSONException from a builder escapes the constructor, so no partly built instance is
     * returned.
     */
    public DefaultNsrConfig() throws JSONException {
        //1、构建filterRequest
        MapiRequest filterRequest = buildFilterRequest();
        //2、构建statusRequest
        MapiRequest statusRequest = buildStatusRequest();
        //3、构建listRequest
        MapiRequest listRequest = buildListRequest();
        //4、添加请求体参数
        requests.add(filterRequest);
        requests.add(statusRequest);
        requests.add(listRequest);
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and zero-length strings alike, so a null name fails the
        // check the same way.
        return !TextUtils.isEmpty(homeBundleName) &&
                !TextUtils.isEmpty(homePageName) &&
                !TextUtils.isEmpty(listBundleName) &&
                !TextUtils.isEmpty(listPageName) &&
                requests != null &&
                requests.size() > 0;
    }


    //构建筛选项请求
    private MapiRequest buildFilterRequest() throws JSONException {
        // The request object holds method, params and url.
        JSONObject filterRequest = new JSONObject();
        //方法
        filterRequest.put("method", "POST");
        //参数
        JSONObject filterParams = new JSONObject();
        // Here allselected is the number 1, while the status and list requests send it as a
        // string; JSONObject keeps the type, so the serialized values differ.
        filterParams.put("allselected", 1);
        filterParams.put("dpshopids", "");
        filterRequest.put("params", filterParams);
        //url
        filterRequest.put("url", "https://gateway.example/nibmp/mva/gateway-proxy/consumer/native/getfilter.bin");
        // The whole request JSON, not only the inner params, becomes the MapiRequest's params
        // under service "mapi".
        return new MapiRequest("mapi", "customerListFilter", filterRequest);
    }

    private MapiRequest buildStatusRequest() throws JSONException {
        //params
        JSONObject statusRequest = new JSONObject();
        statusRequest.put("method", "POST");
        //request params
        JSONObject statusParams = new JSONObject();
        statusParams.put("dpshopids", "");
        statusParams.put("allselected", "1");
        statusParams.put("source", "0");
        // Each call to getRecentTimeRange reads the clock again, so the status and list requests
        // can carry slightly different ranges.
        statusParams.put("lastorderaddtime", getRecentTimeRange());
        statusParams.put("intention", "0");
        //assemble into request
        statusRequest.put("params", statusParams);
        //url
        statusRequest.put("url", "https://gateway.example/nibmp/mva/gateway-proxy/consumer/native/getstatusfilter.bin");
        //return MapiRequest
        return new MapiRequest("mapi", "customerStatus", statusRequest);
    }

    private MapiRequest buildListRequest() throws JSONException {
        //params
        JSONObject listRequest = new JSONObject();
        listRequest.put("method", "POST");
        // Besides method, params and url, the list request carries flags that the filter and
        // status requests do not have.
        listRequest.put("fabricate", false);
        listRequest.put("failOver", false);
        listRequest.put("isHttp", false);
        listRequest.put("signature", true);
        listRequest.put("cacheType", 0);
        // 构建请求参数
        JSONObject listParams = new JSONObject();
        // Paging values are sent as strings: start "0" and limit "5".
        listParams.put("limit", "5");
        listParams.put("start", "0");
        listParams.put("allselected", "1");
        listParams.put("dpshopids", "");
        listParams.put("lastorderaddtime", getRecentTimeRange());
        listParams.put("intention", "0");
        listParams.put("source", "0");
        listParams.put("status", "0");
        //放入请求体
        listRequest.put("params", listParams);
        //放入URL
        listRequest.put("url", "https://gateway.example/nibmp/mva/gateway-proxy/consumer/native/newgetconsumerlist.bin");
        //return request
        return new MapiRequest("mapi", "customerList", listRequest);
    }

    /*
    获取最近30天时间
     */
    private String getRecentTimeRange() {
        // Calendar.getInstance starts at the current time in the default time zone, and adding -30
        // to DAY_OF_MONTH rolls back across month and year ends. The result is "start,end" in
        // epoch milliseconds; with now at 2592001000 it is "1000,2592001000", since 30 days are
        // 2592000000 ms. The two clock reads are separate, so end can be a few ms later than
        // exactly 30 days.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        return calendar.getTimeInMillis() + "," + System.currentTimeMillis();
    }
}
