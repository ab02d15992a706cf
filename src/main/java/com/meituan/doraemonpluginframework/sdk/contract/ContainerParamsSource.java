/*
 * Read-only view of a container's context, parameters, bundle info and origin URI; ContainerParams
 * implements it directly and ProxyContainerParams forwards it.
 */
package com.meituan.doraemonpluginframework.sdk.contract;

import android.content.Context;

import org.json.JSONObject;

import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;

public interface ContainerParamsSource {
    Context getContext();

    JSONObject getParameters();

    BundleInfo2 getBundleInfo();

    String getOriginUri();
}
