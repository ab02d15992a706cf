/*
 * Success-side parameters for response plugins. It wraps a container parameter source, delegating
 * its four getters through the parent class, and records the original request JSON alongside the
 * response JSON. It matches the type taken by onResponseSuccess and onMAPIResponseSuccess.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import org.json.JSONObject;

import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;

public class ContainerResponseSuccessParams extends ProxyContainerParams implements ContainerRequestContracts.ResponseSuccessParams {
    private JSONObject requestParamsJSONObject;
    private JSONObject responseJSONObject;

    static {
        com.meituan.android.paladin.b.a("7f230a66287bb9cd50ddf14383aa4bcd");
    }

    public ContainerResponseSuccessParams(ContainerParamsSource containerParamsSource,
                                          JSONObject requestParamsJSONObject,
                                          JSONObject responseJSONObject) {
        super(containerParamsSource);
        this.requestParamsJSONObject = requestParamsJSONObject;
        this.responseJSONObject = responseJSONObject;
    }

    @Override
    public String toString() {
        // The printed text covers only the two JSON objects, not the wrapped source.
        return "ContainerResponseSuccessParams{" +
                "requestParamsJSONObject=" + requestParamsJSONObject +
                ", responseJSONObject=" + responseJSONObject +
                '}';
    }
}
