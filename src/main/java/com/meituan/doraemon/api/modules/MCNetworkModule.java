/*
 * Supplies the upload hook of MCNetworkBaseModule. uploadFile validates the arguments with
 * checkUploadFileParams, fills an UploadFileConfig with defaults for missing keys, and asks for
 * storage permissions. Once permission is granted, it checks that the file exists and hands off to
 * UploadFileHelper, inside a task passed to MCThreadUtil.execute. MCUploadFileListener turns the
 * helper's outcome into the module callback and adds fileUrl on success.
 */
package com.meituan.doraemon.api.modules;

import android.Manifest;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.net.upload.UploadFileConfig;
import com.meituan.doraemon.api.net.upload.UploadFileHelper;
import com.meituan.doraemon.api.net.upload.UploadFileListener;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.storage.file.MCFileOperate;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.DataFormatChecker;
import com.meituan.doraemon.sdk.debug.MCDebug;

import java.util.Collections;
import java.util.Map;

public class MCNetworkModule extends MCNetworkBaseModule {
    static {
        PaladinResources.record("1d038b07069dd744d5fb24800b1eaf0a");
    }

    public MCNetworkModule(MCContext context) {
        super(context);
    }

    @Override
    protected void uploadFile(IModuleMethodArgumentMap params, @NonNull final IModuleResultCallback callback) {
        // With no callback there is nothing to report to, so the call is dropped silently.
        if (callback == null) {
            return;
        }
        if (params == null) {
            callback.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }
        // Any failed check ends the call with the same 3100 code, without saying which key was
        // wrong.
        boolean paramsIsValid = checkUploadFileParams(params);
        if (!paramsIsValid) {
            callback.fail(3100, ErrorCodeMsg.getMsg(3100));
            return;
        }

        //设置参数
        String authUrl = params.hasKey("authUrl") ? params.getString("authUrl") : "";
        // When the key is absent, requestType falls back to http and requestMethod to GET, and
        // both values pass the validator's allowed sets.
        String requestType = params.hasKey("requestType") ? params.getString("requestType") : "http";
        String method = params.hasKey("requestMethod") ? params.getString("requestMethod") : "GET";
        Map<String, Object> requestExtraParams = Collections.emptyMap();
        // The map is used only when the key is present and holds a non-null map; otherwise an
        // empty immutable map is kept.
        if (params.hasKey("requestParams") && params.getMap("requestParams") != null) {
            requestExtraParams = params.getMap("requestParams").toMap();
        }
        Map<String, Object> requestExtraHeaders = Collections.emptyMap();
        if (params.hasKey("requestHeaders") && params.getMap("requestHeaders") != null) {
            requestExtraHeaders = params.getMap("requestHeaders").toMap();
        }
        // default part size: 5 MB
        int partSize = 5242880;
        if (params.hasKey("partSize")) {
            // partSize arrives in megabytes. For example, 8 becomes 8 * 1024 * 1024 = 8388608
            // bytes. The validator requires at least 5, so the smallest accepted value equals the
            // 5242880-byte default.
            partSize = params.getInt("partSize") * 1024 * 1024;
        }
        String requestSignKey = params.hasKey("requestSignKey") ? params.getString("requestSignKey") : "";
        String responseSignKey = params.hasKey("responseSignKey") ? params.getString("responseSignKey") : "";
        String bucket = params.hasKey("bucket") ? params.getString("bucket") : "";
        String key = params.hasKey("remotePath") ? params.getString("remotePath") : "";
        String host = params.hasKey("host") ? params.getString("host") : "storage.example";
        // In debug builds the host, whether given or defaulted, is passed through
        // MCDebug.trasferHost before use.
        if (MCDebug.isDebug()) {
            host = MCDebug.trasferHost(0, host);
        }
        String tenantId = params.hasKey("tenantId") ? params.getString("tenantId") : "";
        String filePath = params.hasKey("filePath") ? params.getString("filePath") : "";
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring("file://".length());
        }

        final UploadFileConfig uploadFileConfig = new UploadFileConfig()
                .setHost(host)
                .setAuthUrl(authUrl)
                .setRequestType(requestType)
                .setRequestMethod(method)
                .setRequestParams(requestExtraParams)
                .setRequestHeaders(requestExtraHeaders)
                .setRequestSignKey(requestSignKey)
                .setResponseSignKey(responseSignKey)
                .setBucket(bucket)
                .setRemotePath(key)
                .setFilePath(filePath)
                .setTenantId(tenantId)
                .setPartSize(partSize);

        String permisson[] = new String[2];
        permisson[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permisson[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The upload is requested under the uploadFile API name and starts only from onGranted.
        getMCContext().requestAPIPermissons("uploadFile", permisson, new IPermissionCallback() {
            @Override
            public void onGranted(String permissionName) {
                MCThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Existence is checked only after permission is granted, inside the task;
                        // a missing file fails with 4100.
                        if (!MCFileOperate.exists(uploadFileConfig.getFilePath())) {
                            callback.fail(4100, ErrorCodeMsg.getMsg(4100));
                            return;
                        }
                        // A fresh result map is made for each upload, and the listener fills it in
                        // on success.
                        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        // Multipart upload is chosen only when the caller passed partSize.
                        // Otherwise the plain upload runs, even though the config still carries
                        // the 5 MB default.
                        if (params.hasKey("partSize")) {
                            UploadFileHelper.getInstance().uploadFileWithMultipart(getContext(), uploadFileConfig, new MCUploadFileListener(callback, result));
                        } else {
                            UploadFileHelper.getInstance().uploadFile(getContext(), uploadFileConfig, new MCUploadFileListener(callback, result));
                        }
                    }
                });
            }

            @Override
            public void onDenied(int errorCode, String message) {
                callback.fail(errorCode, message);
            }
        });
    }


    /**
     * Adapts UploadFileHelper's listener to the module callback. Each upload gets its own
     * instance, holding that upload's callback and result map.
     */
    private static class MCUploadFileListener implements UploadFileListener {
        private final IModuleResultCallback callback;
        private IModuleMethodArgumentMap result;

        public MCUploadFileListener(IModuleResultCallback callback, IModuleMethodArgumentMap result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void onSuccess(String fileUrl) {
            // With a null callback or result map, success is dropped and nothing is reported.
            if (result != null && callback != null) {
                result.putString("fileUrl", fileUrl);
                callback.success(result);
            }
        }

        @Override
        public void onFail(int errorCode, String msg) {
            // Failures are logged under UPLOADTAG before being forwarded with the helper's own
            // code and message.
            Log.e("UPLOADTAG", "onFail: ======== code = " + errorCode + "msg = " + msg);
            if (callback != null) {
                callback.fail(errorCode, msg);
            }
        }
    }


    private boolean checkUploadFileParams(IModuleMethodArgumentMap paramsMap) {
        if (paramsMap == null) {
            return false;
        }
        boolean ret = true;
        // The checks short-circuit, so the first failing key stops validation. The keys passed
        // false in the third position are exactly the ones uploadFile supplies a default for when
        // they are absent.
        ret = DataFormatChecker.checkParamsValid(paramsMap, "authUrl", true, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "requestType", false, ModuleArgumentType.String, true, new DataFormatChecker.Checker<String>() {
            @Override
            public boolean check(String str) {
                return "mapi".equals(str) || "http".equals(str);
            }
        })
                && DataFormatChecker.checkParamsValid(paramsMap, "requestMethod", false, ModuleArgumentType.String, true, new DataFormatChecker.Checker<String>() {
            @Override
            public boolean check(String str) {
                return "GET".equals(str) || "POST".equals(str);
            }
        })
                && DataFormatChecker.checkParamsValid(paramsMap, "requestParams", false, ModuleArgumentType.Map, false)
                && DataFormatChecker.checkParamsValid(paramsMap, "requestHeaders", false, ModuleArgumentType.Map, false)
                && DataFormatChecker.checkParamsValid(paramsMap, "requestSignKey", true, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "responseSignKey", true, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "filePath", true, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "remotePath", true, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "host", false, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "bucket", true, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "tenantId", true, ModuleArgumentType.String, true)
                && DataFormatChecker.checkParamsValid(paramsMap, "partSize", false, ModuleArgumentType.Number, true, new DataFormatChecker.Checker<Integer>() {
            @Override
            public boolean check(Integer size) {
                // The size is checked in megabytes, before uploadFile scales it to bytes.
                return size >= 5;
            }
        });
        return ret;
    }
}
