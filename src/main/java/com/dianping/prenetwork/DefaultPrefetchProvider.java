/*
 * Supplies the data a prefetch step needs inside the host app. Whitelisted JS bridge APIs are
 * called synchronously, blocking up to one second for their JSON reply. Whitelisted business keys
 * are read from MainBoard. Requests are routed by type to the MRN mapi or plain request module,
 * with outcomes forwarded to a PrefetchManager.RequestCallback. Bundle and module names are
 * derived from the mrn_* query parameters of a page URI.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.mainboard.MainBoard;
import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.CommonJsHost;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNMapiRequestModuleImpl;
import com.meituan.android.mrn.network.MRNRequestModuleImp;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBInitCallback;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DefaultPrefetchProvider implements IPrefetchProvider {

    /**
     * These two values are the only request types sendRequest accepts; any other type fails the
     * request.
     */
    public static final String REQUEST_TYPE_MAPI = "mapi";
    public static final String REQUEST_TYPE_REQUEST = "request";

    // knb 白名单
    private List<String> knbWhiteList = Arrays.asList("getCityInfo", "getAppInfo", "getDeviceInfo",
            "getUserInfo", "getLocation", "getWifiInfo", "getNetworkType", "getNetworkTime", "getFingerprint");

    // 业务参数白名单
    private List<String> customWhiteList = Arrays.asList("lat", "lng", "cityId");

    private static JSONObject knbResult;

    /**
     * Read and then incremented on each getJsApiValue call, so each bridge invocation gets its own
     * callback id string.
     */
    private static int callbackId = 0;

    static {
        b.a("48a4169637030bca8775c7fc189e98b9");
    }

    /**
     * Returns null for any API outside knbWhiteList; context must be an Activity, since it is cast
     * below.
     */
    @Override
    public String getJsApiValue(Context context, String api, String key) {
        if (!knbWhiteList.contains(api))
            return null;
        // If no bridge performer is set up yet, the stored init callback runs once and is then
        // cleared, so later calls skip this step.
        if (BridgeManager.getJSBPerformer() == null) {
            KNBInitCallback initCallback = KNBWebManager.getInitCallback();
            if (initCallback != null) {
                initCallback.init((Activity) context);
                KNBWebManager.setInitCallback(null);
            }
        }
        // A throwaway host for this single invocation, with getCapture overridden to do nothing.
        final CommonJsHost commonJsHost = new CommonJsHost((Activity) context) {
            @Override
            public void getCapture(String url, CaptureJsHandler.BitmapCallbackListener listener) {
            }
        };
        // Released by the first reply, success or failure, while the calling thread waits on it
        // below.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Each call keeps its own result so that a result from another call is not returned
        // after a timeout.
        final JSONObject[] result = new JSONObject[1];
        BridgeManager bridgeManager = new BridgeManager(commonJsHost, new JsCallback<JSONObject>() {
            @Override
            public void successCallback(JSONObject jsonObject) {
                result[0] = jsonObject;
                countDownLatch.countDown();
            }

            @Override
            public void failCallback(JSONObject jsonObject) {
                // Failure replies are stored the same way, so a failure JSON is read with
                // optString just like a success.
                successCallback(jsonObject);
            }

            @Override
            public void actionCallback(JSONObject jsonObject) {
            }

            @Override
            public Context getContext() {
                return commonJsHost.getContext();
            }

            @Override
            public JsHost getJsHost() {
                return commonJsHost;
            }
        });
        bridgeManager.invoke(api, "{}", String.valueOf(callbackId++));
        try {
            // If 1000 ms pass or the wait is interrupted, result[0] stays null and the method
            // returns null.
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The bridge is torn down whether or not a reply arrived.
        bridgeManager.destory();
        if (result[0] != null)
            return result[0].optString(key);
        return null;
    }

    @Override
    public String getProviderValue(String key) {
        // Only lat, lng and cityId are looked up; a key missing from MainBoard also yields null.
        if (customWhiteList.contains(key)) {
            Object value = MainBoard.getInstance().getData(key);
            if (value != null)
                return value.toString();

        }
        return null;
    }

    @Override
    public String query(Context context, String key, String extra) {
        return null;
    }

    @Override
    public String getExtra(String key) {
        return null;
    }

    @Override
    public void sendRequest(Context context,
                            JSONObject arg,
                            String type,
                            String extra,
                            final PrefetchManager.RequestCallback requestCallback) {
        // Adapts the MRN callback to requestCallback; on failure the throwable's message is passed
        // as the second argument.
        MRNModuleCallback callback = new MRNModuleCallback() {
            @Override
            public void onSuccessResult(JSONObject jsonObject) {
                requestCallback.onSuccess(jsonObject);
            }

            @Override
            public void onFailResult(String msg, Throwable throwable, JSONObject detailedInfo) {
                requestCallback.onFailure(msg, throwable.getMessage());
            }
        };

        // A null arg or an unrecognised type fails at once with code "-1", and no request is made.
        if (arg != null && REQUEST_TYPE_MAPI.equals(type)) {
            MRNMapiRequestModuleImpl mapiRequestModule =
                    new MRNMapiRequestModuleImpl(context);
            mapiRequestModule.requestWithoutInterceptor(arg, callback);

        } else if (arg != null && REQUEST_TYPE_REQUEST.equals(type)) {
            MRNRequestModuleImp mapiRequestModule =
                    new MRNRequestModuleImp(context);
            mapiRequestModule.requestWithoutInterceptor(arg, callback);

        } else {
            requestCallback.onFailure("-1", "DefaultPrefetchBridge: Invalid Request JSON");
        }
    }

    public long cacheTime() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, i.e. one day.
        return 24 * 60 * 60 * 1000;
    }

    @Override
    public String getAccountId() {
        return "";
    }

    @Override
    public List<String> getComponentNames() {
        // A new single-element list is built on every call.
        List<String> list = new ArrayList<>();
        list.add("gc");
        return list;
    }

    @Override
    public String getBundleName(Uri uri) {
        // mrn_biz 与 mrn_entry -> rn_<mrn_biz>_<mrn_entry>
        String mrn_biz = uri.getQueryParameter("mrn_biz");
        String mrn_entry = uri.getQueryParameter("mrn_entry");
        // Both parameters must be present and non-empty; e.g. mrn_biz=foo and mrn_entry=bar give
        // "rn_foo_bar", otherwise the result is null.
        if (!TextUtils.isEmpty(mrn_biz) && !TextUtils.isEmpty(mrn_entry)) {
            return String.format(Locale.ENGLISH, "%s_%s_%s", "rn", mrn_biz, mrn_entry);
        }
        return null;
    }

    @Override
    public String getModuleName(Uri uri) {
        // Null when the URI has no mrn_component parameter.
        return uri.getQueryParameter("mrn_component");
    }
}
