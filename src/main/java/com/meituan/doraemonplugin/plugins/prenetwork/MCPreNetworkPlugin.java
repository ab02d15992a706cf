/*
 * Connects container events to the shared PrefetchManager. When the root view or the whole
 * container is hidden, it reads the "configs" array from the container parameters and asks
 * PrefetchManager to prefetch each entry for the resolved bundle and component. When the container
 * issues a plain or MAPI request, it passes the request to PrefetchManager.fetchAsync and relays
 * the outcome to the container's response callback. The class keeps no state of its own; both
 * paths go through the PrefetchManager singleton.
 */
package com.meituan.doraemonplugin.plugins.prenetwork;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.prenetwork.PrefetchCallback;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerLifecycleCallbacks;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerParamsSource;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PreNetwork 插件
 */
public class MCPreNetworkPlugin implements ContainerLifecycleCallbacks.ContainerHideListener,
        ContainerLifecycleCallbacks.RootViewHideListener,
        ContainerRequestContracts.MAPIRequestPlugin, ContainerRequestContracts.RequestPlugin {

    static {
        PaladinResources.register("");
    }

    @Override
    public void onRootViewHide(ContainerParamsSource containerParamsSource) {
        prefetchConfigs(containerParamsSource);
    }

    @Override
    public void onContainerHidden(ContainerParamsSource containerParamsSource) {
        prefetchConfigs(containerParamsSource);
    }

    /**
     * Resolves bundle name, version and component once, then makes one prefetchComponent call per
     * readable entry. A null parameter object, a missing "configs" key or an empty array produces
     * no calls at all.
     */
    private static void prefetchConfigs(ContainerParamsSource source) {

        JSONObject prefetchConfig = source.getParameters();
        String originUri = source.getOriginUri();
        BundleInfo2 bundleInfo = source.getBundleInfo();
        String bundleName = getBundleName(bundleInfo);
        String bundleVersion = getBundleVersion(bundleInfo);
        String componentName = getComponentName(bundleInfo);
        Uri uri = Uri.parse(originUri);
        // Query parameters override the component from the bundle info. mc_component is checked
        // after mrn_component, so it wins when both are present; for example
        // ...?mrn_component=a&mc_component=b gives "b".
        String mrnComponent = uri.getQueryParameter("mrn_component");
        if (!TextUtils.isEmpty(mrnComponent)) {
            componentName = mrnComponent;
        }
        String mcComponent = uri.getQueryParameter("mc_component");
        if (!TextUtils.isEmpty(mcComponent)) {
            componentName = mcComponent;
        }

        int configCount = 0;
        JSONArray configs = prefetchConfig == null ? null : prefetchConfig.optJSONArray("configs");
        if (configs != null) {
            configCount = configs.length();
        }

        if (configCount > 0) {
            for (int i = 0; i < configCount; i++) {
                // An entry that is not a JSON object is logged and skipped, and the loop goes on
                // with the next index.
                JSONObject config = null;
                try {
                    config = configs.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (config != null) {
                    PrefetchManager.getInstance()
                            .prefetchComponent(config, originUri, bundleName, bundleVersion, componentName);
                }
            }
        }

    }


    private static String getBundleName(BundleInfo2 bundleInfo) {
        return bundleInfo == null ? null : bundleInfo.bundleName;
    }

    private static String getBundleVersion(BundleInfo2 bundleInfo) {
        return bundleInfo == null ? null : bundleInfo.bundleVersion;
    }

    private static String getComponentName(BundleInfo2 bundleInfo) {
        return bundleInfo == null ? null : bundleInfo.component;
    }


    @Override
    public boolean onRequestIntercept(ContainerRequestContracts.RequestParams requestParams) {
        return interceptRequest("request", requestParams);
    }

    @Override
    public boolean onMAPIRequestIntercept(ContainerRequestContracts.RequestParams requestParams) {
        return interceptRequest("mapi", requestParams);
    }

    /**
     * requestType is "request" or "mapi" depending on the entry point. The boolean from fetchAsync
     * is returned to the container unchanged.
     */
    private boolean interceptRequest(String requestType, ContainerRequestContracts.RequestParams requestParams) {
        final JSONObject request = requestParams.getRequestParams();
        final ContainerRequestContracts.ResponseCallback requestCallback = requestParams.getRequestCallback();
        return PrefetchManager.getInstance()
                .fetchAsync(requestType, request, new PrefetchCallback() {
                    @Override
                    public void onSuccess(@Nullable JSONObject response) {
                        requestCallback.onSuccess(response);
                    }

                    @Override
                    public void onError(String status, String msg) {
                        // A status that does not parse as an integer, including null, is reported
                        // as -1. A status of "404" is reported as 404.
                        int statusCode = -1;
                        try {
                            statusCode = Integer.parseInt(status);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        requestCallback.onFail(statusCode, msg);
                    }
                });
    }


}
