/*
 * Base for the request, response and custom-view parameter classes. It forwards each
 * ContainerParamsSource getter to the source given at construction. Subclasses add their own
 * values, while context, parameters, bundle info and origin URI stay whatever that source reports
 * at call time.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import android.content.Context;

import org.json.JSONObject;

import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;

public class ProxyContainerParams implements ContainerParamsSource {
    private ContainerParamsSource containerParams;

    static {
        com.meituan.android.paladin.b.a("564dc3e7d403a012a1bb95ac74cda1f0");
    }

    public ProxyContainerParams(ContainerParamsSource containerParams) {
        this.containerParams = containerParams;
    }

    @Override
    public Context getContext() {
        // The source must be non-null, since each getter dereferences it without a check.
        return containerParams.getContext();
    }

    @Override
    public JSONObject getParameters() {
        return containerParams.getParameters();
    }

    @Override
    public BundleInfo2 getBundleInfo() {
        return containerParams.getBundleInfo();
    }

    @Override
    public String getOriginUri() {
        return containerParams.getOriginUri();
    }

    @Override
    public String toString() {
        return "ProxyContainerParams{" +
                "containerParams=" + containerParams +
                '}';
    }
}
