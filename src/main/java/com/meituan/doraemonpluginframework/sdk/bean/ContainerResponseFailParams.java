/*
 * Failure-side parameters for response plugins. It wraps a container parameter source and records
 * the request JSON together with the NetFailInfo code and message. It fits wherever
 * ContainerRequestContracts.RequestFailParams is expected, such as ResponsePlugin.onResponseFail.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import org.json.JSONObject;

import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;

public class ContainerResponseFailParams extends ProxyContainerParams implements ContainerRequestContracts.RequestFailParams {
    private JSONObject requestParamsJSONObject;
    private ContainerRequestContracts.NetFailInfo netFailInfo;

    static {
        com.meituan.android.paladin.b.a("51c14f7391e5fde51b0233de5fbac64e");
    }

    public ContainerResponseFailParams(ContainerParamsSource containerParamsSource, JSONObject requestParamsJSONObject, ContainerRequestContracts.NetFailInfo netFailInfo) {
        super(containerParamsSource);
        this.requestParamsJSONObject = requestParamsJSONObject;
        this.netFailInfo = netFailInfo;
    }


    @Override
    public String toString() {
        // The wrapped source is left out of this text; only the request JSON and fail info are
        // printed.
        return "ContainerResponseFailParams{" +
                "requestParamsJSONObject=" + requestParamsJSONObject +
                ", netFailInfo=" + netFailInfo +
                '}';
    }
}
