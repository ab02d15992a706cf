/*
 * Concrete container parameter source holding a container name, origin URI, JSON parameters and
 * bundle info. Instances built with create also hold an Activity, which getContext and
 * getOriginUri consult first. Instances from the public constructor have no Activity, so
 * getContext returns null and getOriginUri returns the stored string. ContainerPluginInfo carries
 * one of these alongside its plugin.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;

public class ContainerParams implements ContainerParamsSource {
    private Activity activity;
    private String containerName;
    private String originUri;
    private JSONObject parameters;
    private BundleInfo2 bundleInfo;

    static {
        com.meituan.android.paladin.b.a("55daa0f5b051a1eba30b243d066d511b");
    }

    public ContainerParams(String containerName, String originUri, JSONObject parameters, BundleInfo2 bundleInfo) {
        this.containerName = containerName;
        this.originUri = originUri;
        this.parameters = parameters;
        this.bundleInfo = bundleInfo;
    }

    @Override
    public Context getContext() {
        // Returns the Activity's application context, not the Activity itself; with no Activity
        // the result is null.
        if (activity != null) {
            return activity.getApplicationContext();
        }
        return null;
    }

    @Override
    public JSONObject getParameters() {
        return parameters;
    }

    @Override
    public BundleInfo2 getBundleInfo() {
        return bundleInfo;
    }

    @Override
    public String getOriginUri() {
        // The data URI of the launching Intent wins over the stored originUri. The stored value is
        // returned only when the Activity, its Intent or the Intent's data is null.
        if (activity != null) {
            // Prefer the URI the activity was launched with
            Intent intent = activity.getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    return uri.toString();
                }
            }
        }
        return originUri;
    }

    /**
     * This is the only way the Activity gets attached; the field is set after construction because
     * the constructor takes none.
     */
    public static ContainerParams create(Activity activity, String containerName,
                                         String originUri, JSONObject parameters, BundleInfo2 bundleInfo) {
        ContainerParams containerParams = new ContainerParams(containerName, originUri, parameters, bundleInfo);
        containerParams.activity = activity;
        return containerParams;
    }

    @Override
    public String toString() {
        return "ContainerParams{" +
                "activity=" + activity +
                ", parameters=" + parameters +
                ", containerName='" + containerName + '\'' +
                ", originUri='" + originUri + '\'' +
                ", bundleInfo=" + bundleInfo +
                '}';
    }
}
