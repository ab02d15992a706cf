/*
 * Routes the container's network calls by method key to HTTP-style requests, MAPI requests, file
 * downloads and an upload hook that subclasses supply. request and mapiRequest share one flow: the
 * argument map becomes a JSONObject, diagnostics are started, and the current Activity may
 * intercept the call if it implements IMCNetIntercept; otherwise the call goes to the MCNetwork
 * singleton. The shared callback ends diagnostics, lets the interceptor rewrite the result or
 * failure, answers the caller, and in debug mode records the exchange. downloadFile checks the url
 * and target path, asks for storage permissions, then hands off to DownloadHelper.
 */
package com.meituan.doraemon.api.modules;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.diagnose.DiagnoseNetworkCallback;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.net.download.DownloadHelper;
import com.meituan.doraemon.net.download.DownloadListener;
import com.meituan.doraemon.api.net.interceptors.IMCNetIntercept;
import com.meituan.doraemon.api.net.request.IRequestCallback;
import com.meituan.doraemon.api.net.request.MCNetwork;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.utils.JsonUtil;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MCNetworkBaseModule extends MCBaseModule {
    private static final String MODULE_NAME = "MCNetworkModule";

    public MCNetworkBaseModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap params, IModuleResultCallback callback) {

        // Unknown keys get a failure through the callback and are also written to the code log,
        // with the key carried in a Throwable.
        switch (methodKey) {
            case "request":
                request(params, callback);
                break;
            case "mapi":
                mapiRequest(params, callback);
                break;
            case "uploadFile":
                uploadFile(params, callback);
                break;
            case "downloadFile":
                downloadFile(params, callback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, callback);
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
        }
    }

    private void request(IModuleMethodArgumentMap arg, @NonNull final IModuleResultCallback callback) {
        if (arg == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        // A missing baseURL key is treated like an empty one, and both fail with the params error
        // before any network work starts.
        String baseURL = arg.hasKey("baseURL") ? arg.getString("baseURL") : null;
        if (TextUtils.isEmpty(baseURL)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }

        // url may be left out entirely, but a url key that is present with an explicit null is
        // rejected.
        if (arg.hasKey("url") && arg.isNull("url")) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }


        // Captured before sending, so a debug cache entry records when the request started.
        final long time = System.currentTimeMillis();
        // This one object is shared: the interceptor sees it first, the callbacks pass it back to
        // the interceptor as the request context, and it is what MCNetwork sends.
        final JSONObject jsonObject = new JSONObject(arg.toMap());
        // The returned string is passed back to networkEnd in both callbacks, which pairs each end
        // with its start.
        final String url = DiagnoseNetworkCallback.networkStart(jsonObject, getMiniAppEvn().getMiniAppId(), "request");
        // Resolved once per call, so the interceptor that saw the request is the one that handles
        // its response.
        final IMCNetIntercept mcNetIntercept = getMCNetIntercept();
        IRequestCallback requestCallback = new IRequestCallback() {
            @Override
            public void onSuccess(JSONObject resultJSONObject) {
                DiagnoseNetworkCallback.networkEnd(url, getMiniAppEvn().getMiniAppId(), false);
                // Whatever the interceptor returns replaces the result, and that replacement is
                // what both the caller and the debug cache receive.
                if (mcNetIntercept != null) {
                    resultJSONObject = mcNetIntercept.onResponseSuccess(jsonObject, resultJSONObject);
                }
                IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance().append(resultJSONObject);
                callback.success(resultMap);
                APIEnviroment apiEnviroment = APIEnviroment.getInstance();
                if (apiEnviroment.isDebug()) {
                    // The result is turned into a HashMap by a Gson round trip through its JSON
                    // text.
                    apiEnviroment.addNetCacheInfo(getMiniAppEvn().getMiniAppId(), time, arg.toMap(), new Gson().fromJson(resultJSONObject.toString(), HashMap.class));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DiagnoseNetworkCallback.networkEnd(url, getMiniAppEvn().getMiniAppId(), true);
                if (mcNetIntercept != null) {
                    // If the interceptor returns null, the original code and message are kept.
                    ContainerRequestContracts.NetFailInfo failInfo = mcNetIntercept.onResponseFail(jsonObject, new ContainerRequestContracts.NetFailInfo(code, msg));
                    if (failInfo != null) {
                        code = failInfo.code;
                        msg = failInfo.message;
                    }
                }
                callback.fail(code, msg);
                APIEnviroment apiEnviroment = APIEnviroment.getInstance();
                if (apiEnviroment.isDebug()) {
                    Map<String, String> errorMap = new HashMap<>();
                    errorMap.put("errorCode", "" + code);
                    errorMap.put("extraMsg", msg);
                    apiEnviroment.addNetCacheInfo(getMiniAppEvn().getMiniAppId(), time, arg.toMap(), errorMap);
                }
            }
        };
        // Without an interceptor this is always false. When it is true, nothing is sent here, and
        // the caller is answered only if the interceptor later invokes requestCallback.
        boolean intercepted = mcNetIntercept != null && mcNetIntercept.onRequestIntercept(jsonObject, requestCallback);
        if (!intercepted) {
            try {
                // The copy is taken after the interception check, so it includes any edits the
                // interceptor made. Because it is cloned before the put, the copy does not contain
                // itself. On JSONException the request is still sent, just without the copy.
                jsonObject.put("KEY_ORIGINAL_PARAMS", JsonUtil.cloneJSONObject(jsonObject));
            } catch (JSONException ignore) {
            }
            MCNetwork.getInstance().request(jsonObject, requestCallback);
        } else {
            MCLog.babel("MCNetworkModule", "request, 请求" + jsonObject.toString() + "被拦截");
        }
    }

    /**
     * The interceptor is the current Activity itself when it implements IMCNetIntercept. The
     * result is null for any other Activity or when there is none.
     */
    private IMCNetIntercept getMCNetIntercept() {
        Activity activity = getCurrentActivity();
        if (activity instanceof IMCNetIntercept) {
            return (IMCNetIntercept) activity;
        }
        return null;
    }

    /**
     * Follows the same flow as request, but with no baseURL or url checks, with the MAPI-specific
     * interceptor hooks, without the KEY_ORIGINAL_PARAMS copy, and sending through MCNetwork.mapi.
     */
    private void mapiRequest(IModuleMethodArgumentMap arg, @NonNull final IModuleResultCallback callback) {
        final long time = System.currentTimeMillis();
        if (arg == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        final JSONObject jsonObject = new JSONObject(arg.toMap());
        final String url = DiagnoseNetworkCallback.networkStart(jsonObject, getMiniAppEvn().getMiniAppId(), "mapi");
        final IMCNetIntercept mcNetIntercept = getMCNetIntercept();
        IRequestCallback requestCallback = new IRequestCallback() {
            @Override
            public void onSuccess(JSONObject resultJSONObject) {
                DiagnoseNetworkCallback.networkEnd(url, getMiniAppEvn().getMiniAppId(), false);
                if (mcNetIntercept != null) {
                    resultJSONObject = mcNetIntercept.onMAPIResponseSuccess(jsonObject, resultJSONObject);
                }
                IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance().append(resultJSONObject);
                callback.success(resultMap);
                APIEnviroment apiEnviroment = APIEnviroment.getInstance();
                if (apiEnviroment.isDebug()) {
                    apiEnviroment.addNetCacheInfo(getMiniAppEvn().getMiniAppId(), time, arg.toMap(), new Gson().fromJson(resultJSONObject.toString(), HashMap.class));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DiagnoseNetworkCallback.networkEnd(url, getMiniAppEvn().getMiniAppId(), true);
                if (mcNetIntercept != null) {
                    ContainerRequestContracts.NetFailInfo failInfo = mcNetIntercept.onMAPIResponseFail(jsonObject, new ContainerRequestContracts.NetFailInfo(code, msg));
                    if (failInfo != null) {
                        code = failInfo.code;
                        msg = failInfo.message;
                    }
                }
                callback.fail(code, msg);
                APIEnviroment apiEnviroment = APIEnviroment.getInstance();
                if (apiEnviroment.isDebug()) {
                    Map<String, String> errorMap = new HashMap<>();
                    errorMap.put("errorCode", "" + code);
                    errorMap.put("extraMsg", msg);
                    apiEnviroment.addNetCacheInfo(getMiniAppEvn().getMiniAppId(), time, arg.toMap(), errorMap);
                }
            }
        };
        // As in request, a true return means the interceptor owns the callback and nothing is sent
        // here.
        boolean intercepted = mcNetIntercept != null && mcNetIntercept.onMAPIRequestIntercept(jsonObject, requestCallback);
        if (!intercepted) {
            MCNetwork.getInstance().mapi(jsonObject, requestCallback);
        } else {
            MCLog.babel("MCNetworkModule", "mapiRequest, 请求" + jsonObject.toString() + "被拦截");
        }
    }


    private void downloadFile(IModuleMethodArgumentMap params, @NonNull final IModuleResultCallback callback) {
        // With no callback there is nothing to report to, so the call is dropped silently.
        if (callback == null) {
            return;
        }
        if (params == null) {
            callback.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // A missing url is treated like an empty one, and both fail with 3100.
        String url = params.hasKey("url") ? params.getString("url") : "";
        if (TextUtils.isEmpty(url)) {
            callback.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // Header values are sent as their toString text; without a header map, null is passed to
        // the download.
        IModuleMethodArgumentMap headerMap = params.hasKey("header") ? params.getMap("header") : null;
        Map<String, String> headers = null;
        if (headerMap != null) {
            Map<String, Object> map = headerMap.toMap();
            headers = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                headers.put(e.getKey(), e.getValue().toString());
            }
        }
        final Map<String, String> finalHeader = headers;
        String tmpFilePath = params.hasKey("filePath") ? params.getString("filePath") : "";

        // Without filePath the file goes to a temp path named after the current time in
        // milliseconds; otherwise the caller's path is resolved through getUserFilePath. An empty
        // result from either fails with 4119.
        String realTmpFilePath = TextUtils.isEmpty(tmpFilePath) ? getMCContext().getTempFilePath("" + System.currentTimeMillis()) : getMCContext().getUserFilePath(tmpFilePath);
        if (TextUtils.isEmpty(realTmpFilePath)) {
            callback.fail(4119, ErrorCodeMsg.getMsg(4119));
            return;
        }

        // Both storage permissions are requested together under the downloadFile API name, and the
        // download starts only from onGranted.
        String permisson[] = new String[2];
        permisson[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permisson[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        getMCContext().requestAPIPermissons("downloadFile", permisson, new IPermissionCallback() {
            @Override
            public void onGranted(String permissionName) {
                DownloadHelper.getInstance().downloadFile(url, new DownloadListener() {
                    @Override
                    public void onSuccess(String filePath, int statusCode) {
                        IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        resultMap.putString("filePath", "file://" + filePath);
                        resultMap.putInt("statusCode", statusCode);
                        callback.success(resultMap);
                    }

                    @Override
                    public void onFail(String error) {
                        // The helper's error text is appended straight after the 3300 message,
                        // with no separator.
                        callback.fail(3300, ErrorCodeMsg.getMsg(3300) + error);
                    }
                }, realTmpFilePath, finalHeader);
            }

            @Override
            public void onDenied(int errorCode, String message) {
                // The denial's code and message are passed through unchanged.
                callback.fail(errorCode, message);
            }
        });

    }

    @Override
    @NonNull
    public String getModuleName() {
        return MODULE_NAME;
    }

    /**
     * Reached through the uploadFile method key in invoke; the concrete subclass does the work.
     */
    protected abstract void uploadFile(IModuleMethodArgumentMap arg, @NonNull final IModuleResultCallback callback);
}
