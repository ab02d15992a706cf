/*
 * Uploads a file described by the call arguments. It rejects missing arguments with code 520 and
 * an empty "fileName" with code 521. Otherwise it passes the whole argument JSON to
 * FileUploader.upload. The callback supplies the host's context on request and turns the
 * uploader's success or failure into a result JSON sent through jsCallback.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.upload.FileUploader;
import com.sankuai.meituan.android.knb.upload.UploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileJsHandler extends BaseJsHandler {
    static {
        com.meituan.android.paladin.b.a("82cc2d23fecad8dcbbed3976081d749d");
    }

    @Override
    public void exec() {
        if (jsBean().argsJson == null) {
            jsCallbackError(520, "require parameter");
            return;
        }
        String fileName = jsBean().argsJson.optString("fileName");
        if (TextUtils.isEmpty(fileName)) {
            jsCallbackError(521, "parameter error");
        } else {
            FileUploader.upload(jsBean().argsJson, new UploadCallback() {
                @Override
                public Context getContext() {
                    // The context is looked up from the host each time the uploader asks, not
                    // captured when upload starts.
                    return UploadFileJsHandler.this.jsHost().getContext();
                }

                @Override
                public void onSuccess(String fileName, String url, String venusToken, int code) {
                    JSONObject resJSON = new JSONObject();
                    try {
                        resJSON.put("status", "success");
                        resJSON.put("url", url);
                        resJSON.put("venusToken", venusToken);
                        // errorCode here is whatever code the uploader reports on success.
                        resJSON.put("errorCode", code);
                    } catch (JSONException jex) {
                        // A JSONException is only printed in debug builds. The callback still goes
                        // out with the keys put before the failure.
                        if (KNBDebugHelper.isDebug()) {
                            jex.printStackTrace();
                        }
                    }
                    UploadFileJsHandler.this.jsCallback(resJSON);
                }

                @Override
                public void onFail(String msg, int errorCode, String serverMessage, int serverCode) {
                    JSONObject resJSON = new JSONObject();
                    try {
                        resJSON.put("status", "fail");
                        // The failure result carries both the server's code and message and the
                        // uploader's own errorCode and message, so callers can tell them apart.
                        resJSON.put("serverCode", serverCode);
                        resJSON.put("serverMessage", serverMessage);
                        resJSON.put("errorCode", errorCode);
                        resJSON.put("errMsg", msg);
                    } catch (JSONException ignored) {
                    }
                    UploadFileJsHandler.this.jsCallback(resJSON);
                }
            });
        }
    }
}
