/*
 * Serves the prefetch framework for pages whose URL contains "doraemon?", and sends all other URLs
 * to DefaultPrefetchProvider. Such requests are sent through Doraemon's mapi or plain request
 * object according to the method string. The bundle name comes from the miniappid query parameter,
 * and the module name comes from that bundle's meta. getJsApiValue runs a jsapi method from a
 * fixed list through an invoker that is created once per provider, and blocks the caller for up to
 * one second waiting for the result.
 */
package com.dianping.pndoraemon;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.prenetwork.DefaultPrefetchProvider;
import com.dianping.prenetwork.Logger;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.IMCMethodInvoke;
import com.meituan.doraemon.api.basic.IMCMethodInvokeCallback;
import com.meituan.doraemon.api.basic.MCMethodManager;
import com.meituan.doraemon.api.net.request.IRequestCallback;
import com.meituan.doraemon.api.net.request.MCMAPIRequestImpl;
import com.meituan.doraemon.api.net.request.MCRequestImpl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DoraemonPrefetchProvider extends DefaultPrefetchProvider {
    /**
     * Both request objects are created with the provider and shared by every sendRequest call.
     */
    private MCMAPIRequestImpl mapiRequest = new MCMAPIRequestImpl();
    private MCRequestImpl request = new MCRequestImpl(APIEnviroment.getInstance().getAppContext());
    private IMCMethodInvoke methodInvoke;
    private JSONObject responseJson;

    // 支持预下载的jsapi
    private List<String> allowedMethods = Arrays.asList(
            "getAppInfo",
            "getSystemInfo",
            "getUserInfo",
            "getMerchantInfo",
            "getLocation",
            "currentSNTPTime",
            "getNetworkType",
            "getFingerprint"
    );

    static {
        PaladinResources.record("d145abda641577f88955bacb21b8fe1b");
    }

    @Override
    public String getJsApiValue(Context context, String method, final String key) {
        // 判断该jsapi调用是否支持预下载
        if (!allowedMethods.contains(method)) {
            return null;
        }

        // The calling thread waits up to 1000 ms for the callback; on timeout, failure or
        // interrupt the per-call result stays null.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result back to this method.
        final JSONObject[] result = new JSONObject[1];
        JSONObject reqJson = new JSONObject();
        if ("getLocation".equals(method)) {
            try {
                // getLocation is asked for a cached value so that it can answer within the wait. A
                // JSONException here leaves the request body empty.
                reqJson.put("cache", true);
            } catch (JSONException e) {
            }
        }
        // Each call reuses the invoker that getMethodInvoke creates on first use.
        IMCMethodInvoke methodInvoke = getMethodInvoke(context);
        methodInvoke.invoke(method, reqJson, new IMCMethodInvokeCallback() {
            @Override
            public void success(@Nullable JSONObject params) {
                result[0] = params;
                latch.countDown();
            }

            @Override
            public void fail(int code, String msg) {
                latch.countDown();
            }
        });
        try {
            // The return value of await is not checked, so a timeout and a failure look the same.
            // A result that arrives after the wait is written but never read by this call.
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject response = result[0];
        // optString returns "" when the key is missing, so a present response yields "" rather
        // than null.
        return response != null ? response.optString(key) : null;
    }

    public IMCMethodInvoke getMethodInvoke(Context context) {
        if (methodInvoke == null) {
            // Created on the first call only; later calls return the same invoker.
            methodInvoke = MCMethodManager.createInstance("prenetwork");
        }
        return methodInvoke;
    }

    @Override
    public void sendRequest(Context context, final JSONObject req, final String method, final String url, final PrefetchManager.RequestCallback callback) {
        // 判断是否需要由Doraemon网络库发起请求
        if (isDoraemonUrl(url)) {
            IRequestCallback requestCallback = new IRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFail(int i, String s) {
                    // The int code is turned into a string for PrefetchManager;
                    // DoraemonRequestInterceptor parses it back with Integer.parseInt.
                    callback.onFailure(String.valueOf(i), s);
                }
            };

            // Only "mapi" and "request" with a non-null body are sent; any other method, or a null
            // body, fails straight away with code -1.
            if (req != null && "mapi".equals(method)) {
                mapiRequest.requestWithoutInterceptor(req, requestCallback);
            } else if (req != null && "request".equals(method)) {
                request.requestWithoutInterceptor(req, requestCallback);
            } else {
                requestCallback.onFail(-1, "DoraemonPrefetchBridge: Invalid Request JSON");
            }
            // Doraemon URLs never fall through to the default provider.
            return;
        }
        super.sendRequest(context, req, method, url, callback);
    }

    private boolean isDoraemonUrl(String url) {
        // Matches the substring anywhere in the URL, including inside its query string.
        return url.contains("doraemon?");
    }

    @Override
    public String getBundleName(Uri uri) {
        if (isDoraemonUrl(uri.toString())) {
            String miniAppId = uri.getQueryParameter("miniappid");
            // For example, miniappid=abc gives "rn_mc_abc"; a missing or empty id gives null.
            return TextUtils.isEmpty(miniAppId) ? null : String.format("rn_mc_%s", miniAppId);
        }
        return super.getBundleName(uri);
    }

    @Override
    public String getModuleName(Uri uri) {
        if (isDoraemonUrl(uri.toString())) {
            // Doraemon URL的ModuleName从Bundle的Meta信息中获取
            String bundleName = getBundleName(uri);
            if (!TextUtils.isEmpty(bundleName)) {
                // If MCMiniAppConfig is missing, getJSONObject throws, which is logged, and the
                // method returns null.
                JSONObject meta = MRNManager.getMetaByBundleName(bundleName);
                try {
                    if (meta != null) {
                        JSONObject miniAppConfig = meta.getJSONObject("MCMiniAppConfig");
                        if (miniAppConfig.has("bundleInfo")) {
                            JSONObject bundleInfo = miniAppConfig.getJSONObject("bundleInfo");
                            if (bundleInfo.has("component")) {
                                return bundleInfo.getString("component");
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            // A Doraemon URL with no resolvable component gives null instead of the superclass's
            // name.
            return null;
        }
        return super.getModuleName(uri);
    }
}
