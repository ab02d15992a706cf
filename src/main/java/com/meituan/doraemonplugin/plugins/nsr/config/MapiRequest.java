/*
 * Holds one request as a service name, an API name and a JSON object, all set in the constructor
 * and read through getters, with no setters. getParams returns the stored JSONObject itself, so
 * changes made through it are seen by every holder.
 */
package com.meituan.doraemonplugin.plugins.nsr.config;

import org.json.JSONObject;

/**
 * @description 请求体
 */
public class MapiRequest {
    //服务名
    private String serviceName;
    //接口
    private String apiName;
    //参数
    private JSONObject params;

    static {
        com.meituan.android.paladin.b.a("5082ab7aaef46ef13e015c630ef5a635");
    }

    public MapiRequest(String serviceName, String apiName, JSONObject params) {
        this.serviceName = serviceName;
        this.apiName = apiName;
        this.params = params;
    }

    public String getServiceName() {
        return serviceName;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getApiName() {
        return apiName;
    }

}
