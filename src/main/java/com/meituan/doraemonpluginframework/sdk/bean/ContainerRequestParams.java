/*
 * Request-time parameters handed to request plugins. It wraps a container parameter source, whose
 * context, parameters, bundle info and origin URI are delegated through the parent class. It adds
 * the request's JSON body and the callback that receives the result.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import org.json.JSONObject;

import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;

public class ContainerRequestParams extends ProxyContainerParams implements ContainerRequestContracts.RequestParams {
    private JSONObject requestParamsJSONObject;
    private ContainerRequestContracts.ResponseCallback requestCallback;

    static {
        com.meituan.android.paladin.b.a("ab7359a619119c64b55c59b30317df28");
    }

    /**
     * Both request values are stored as given, null included. The getters return these same
     * references, so edits a plugin makes to the JSON are visible to every later reader of this
     * object.
     */
    public ContainerRequestParams(ContainerParamsSource containerParamsSource,
                                  JSONObject requestParamsJSONObject,
                                  ContainerRequestContracts.ResponseCallback requestCallback) {
        super(containerParamsSource);
        this.requestParamsJSONObject = requestParamsJSONObject;
        this.requestCallback = requestCallback;
    }

    @Override
    public JSONObject getRequestParams() {
        return requestParamsJSONObject;
    }

    @Override
    public ContainerRequestContracts.ResponseCallback getRequestCallback() {
        return requestCallback;
    }

    @Override
    public String toString() {
        return "ContainerRequestParams{" +
                "requestParamsJSONObject=" + requestParamsJSONObject +
                ", requestCallback=" + requestCallback +
                '}';
    }
}
