/*
 * Bridges four network calls from the module dispatch to their handlers. Plain HTTP requests and
 * mapi requests go through the MCNetwork singleton, with the argument map converted to a
 * JSONObject. File download and upload first check their arguments, then request both external
 * storage permissions, and only on grant hand off to DownloadHelper or the mss upload client. Each
 * path answers through the caller's result callback, either with a map built by the module
 * argument factory or with a numeric error code: 1003 for missing arguments, and 6101 or 6201 for
 * upload or download failures.
 */
package com.meituan.doraemon.modules;

import android.Manifest;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.mss.MssSTSModel;
import com.meituan.android.mss.c;
import com.meituan.android.mss.e;
import com.meituan.android.mss.upload.a;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.net.download.DownloadHelper;
import com.meituan.doraemon.net.download.DownloadListener;
import com.meituan.doraemon.net.request.IRequestCallback;
import com.meituan.doraemon.net.request.MCNetwork;
import com.meituan.doraemon.permission.IPermissionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MCNetworkModule extends MCBaseModule {

    private static final String MODULE_NAME = "MCNetworkModule";

    static {
        b.a("b73a679e391bcafec8a61ed6913db4bf");
    }

    public MCNetworkModule(MCContext mcContext) {
        super(mcContext);
    }


    /**
     * Unknown method names fail with 1001 and are logged as a Throwable, so the log carries a
     * stack trace of the dispatch point.
     */
    @Override
    public void invoke(@NonNull String methodName, IModuleMethodArgumentMap args, IModuleResultCallback callback) {

        switch (methodName) {
            case "request":
                request(args, callback);
                break;
            case "mapi":
                mapiRequest(args, callback);
                break;
            case "uploadFile":
                uploadFile(args, callback);
                break;
            case "downloadFile":
                downloadFile(args, callback);
                break;
            default:
                //错误：方法未实现
                if (callback != null) {
                    callback.fail(1001,
                            ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodName));
                break;
        }

    }

    /**
     * 发送HTTPNetWorking
     */
    private void request(IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // The whole argument map becomes the request description for MCNetwork; no keys are
        // checked here before the request is sent.
        JSONObject paramsJsonObject = new JSONObject(args.toMap());
        MCNetwork.getInstance().request(paramsJsonObject, new IRequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                // The response object is split into data and headers sub-maps; if either key is
                // missing or not an object, optJSONObject in jsonObjectToMap yields null for it.
                result.putMap("data", jsonObjectToMap(data, "data"));
                result.putMap("headers", jsonObjectToMap(data, "headers"));
                // A response without a numeric status reports -1, so callers can tell a missing
                // status from a real HTTP code.
                result.putInt("status", data.optInt("status", -1));
                callback.success(result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.fail(code, msg);
            }

        });
    }


    private void mapiRequest(IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        JSONObject paramsJsonObject = new JSONObject(args.toMap());
        MCNetwork.getInstance().mapi(paramsJsonObject, new IRequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Unlike request, mapi results carry only the data sub-map, with no headers or
                // status.
                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                result.putMap("data", jsonObjectToMap(data, "data"));
                callback.success(result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }

    private void downloadFile(IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // With no callback nothing could be reported, so the download is not attempted at all.
        if (callback == null) return;

        if (args == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
        final String url = args.hasKey("url") ? (String) args.getString("url") : "";
        // A missing or empty url fails with 1003 before any permission prompt is shown.
        if (TextUtils.isEmpty(url)) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
        IModuleMethodArgumentMap headerArgs = args.hasKey("header") ? args.getMap("header") : null;
        Map<String, String> values = null;
        if (headerArgs != null) {
            Map<String, Object> headerMap = headerArgs.toMap();
            values = new HashMap<>();
            for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                // Header values are turned into strings with toString, so a numeric header such as
                // 10 is sent as "10".
                values.put(entry.getKey(), entry.getValue().toString());
            }
        }
        final Map<String, String> headerMap = values;
        String filePath = args.hasKey("filePath") ? (String) args.getString("filePath") : "";
        // Without filePath the target is a temp path named after the current time in milliseconds,
        // for example getTempFilePath("1234567890123"); with one, the name is resolved through
        // getUserFilePath.
        final String realPath = TextUtils.isEmpty(filePath)
                ? getMCContext().getTempFilePath(System.currentTimeMillis() + "") : getMCContext().getUserFilePath(filePath);
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The download starts only from onGranted. url, realPath and headerMap are captured as
        // finals because the anonymous callbacks read them later.
        getMCContext().requestAPIPermissons("downloadFile", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                DownloadHelper.getInstance().downloadFile(url, new DownloadListener() {
                    @Override
                    public void onSuccess(String path, int statusCode) {
                        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        result.putString("filePath", path);
                        result.putInt("statusCode", statusCode);
                        callback.success(result);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // Failures use code 6201 and append the downloader's message directly to
                        // the standard text, with no separator.
                        callback.fail(6201, ErrorCodeMsg.getMsg(6201) + errorMessage);
                    }
                }, realPath, headerMap);
            }

            @Override
            public void onDenied(int errorCode, String permission) {
                callback.fail(errorCode, permission);
            }
        });
    }

    private void uploadFile(IModuleMethodArgumentMap args, final IModuleResultCallback callback) {
        // Like downloadFile, this needs a callback; without one it returns before reading any
        // argument.
        if (callback == null) return;

        if (args == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }
        String ak = args.hasKey("ak") ? (String) args.getString("ak") : "";
        String sk = args.hasKey("sk") ? (String) args.getString("sk") : "";
        String token = args.hasKey("token") ? (String) args.getString("token") : "";
        String bucket = args.hasKey("bucket") ? (String) args.getString("bucket") : "";
        String filePath = args.hasKey("filePath") ? (String) args.getString("filePath") : "";
        String remotePath = args.hasKey("remotePath") ? (String) args.getString("remotePath") : "";
        // Only host has a default. Every other key defaults to empty and the check below rejects
        // empty values, so ak, sk, token, bucket, filePath, remotePath and tenantId must all be
        // given.
        String host = args.hasKey("host") ? (String) args.getString("host") : "upload-host.example";
        String tenantId = args.hasKey("tenantId") ? (String) args.getString("tenantId") : "";

        // An empty value in any of the eight fields fails with 1003; host can fail this check only
        // when it is passed explicitly as empty.
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk) || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(host) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(filePath)
                || TextUtils.isEmpty(remotePath) || TextUtils.isEmpty(tenantId)) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        // These final copies let the permission and upload callbacks read the values after this
        // method returns.
        final String hostStr = host;
        final String bucketStr = bucket;
        final String filePathStr = filePath;
        final String remotePathStr = remotePath;
        final String tenantIdStr = tenantId;
        final String akStr = ak;
        final String skStr = sk;
        final String tokenStr = token;
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        getMCContext().requestAPIPermissons("uploadFile", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                String uploadUrl = "https://" + hostStr;
                com.meituan.android.mss.b.a(uploadUrl);

                com.meituan.android.mss.b mssClient = com.meituan.android.mss.b.a(getContext(), new e() {
                    @Override
                    public MssSTSModel request() {
                        // request() builds a fresh MssSTSModel from the caller's ak, sk and token
                        // on every call, so no credentials are stored or refreshed here.
                        return new MssSTSModel(akStr, skStr, tokenStr);
                    }
                });

                a request = new a(bucketStr, remotePathStr);
                request.d = true;
                mssClient.a(request, filePathStr, new c<com.meituan.android.mss.upload.b, com.meituan.android.mss.net.error.b>() {
                    @Override
                    public void onSuccess(com.meituan.android.mss.upload.b result) {
                        // A finished upload counts only if result and its a field are non-null and
                        // a.isSuccessful() is true; otherwise the caller gets 6101.
                        if (result != null && result.a != null && result.a.isSuccessful()) {
                            String fileUrl = "https://" + hostStr + "/v1/mss_" + tenantIdStr + "/" + bucketStr + "/" + remotePathStr;
                            IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                            resultMap.putString("fileUrl", fileUrl);
                            callback.success(resultMap);

                        } else {
                            callback.fail(6101, ErrorCodeMsg.getMsg(6101));
                        }
                    }

                    @Override
                    public void onFailure(com.meituan.android.mss.net.error.b error) {
                        // The error detail goes only to the log; the caller sees the generic 6101
                        // message.
                        MCLog.codeLog("MCNetworkModule", error.a.a());
                        callback.fail(6101, ErrorCodeMsg.getMsg(6101));
                    }
                });
            }

            @Override
            public void onDenied(int errorCode, String permission) {
                callback.fail(errorCode, permission);
            }
        });
    }

    /**
     * Builds a fresh argument map and appends the object found under key, so the data and headers
     * results each get their own instance.
     */
    private IModuleMethodArgumentMap jsonObjectToMap(JSONObject object, String key) {
        IModuleMethodArgumentMap methodArgument = getModuleArgumentFactory().createMethodArgumentMapInstance();
        methodArgument.append(object.optJSONObject(key));
        return methodArgument;
    }

    @NonNull
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

}
