/*
 * Checks the "url" argument in stages: it must be non-empty, have a scheme and have a scheme
 * SchemeChecker allows. Each failed stage is reported with its own error code. A VIEW intent with
 * CLEAR_TOP is then started, so an existing instance of the target is brought back instead of a
 * new one being stacked. The page gets a success callback as soon as the start call returns. A
 * failed start is reported with code 2060.
 */
package com.dianping.base.web.js;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.meituan.android.knb.SchemeChecker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a whitelisted scheme url, returning to an existing activity instance if there is one.
 */
public class PopToSchemeJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("113325495f9c56441fd6c2b7077a3e99");
    }

    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        String extra = jsBean().argsJson.optString("extra");
        Intent intent = new Intent("android.intent.action.VIEW");
        //不让打开newpage,只在pop到最上层activity时打开
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HashMap params = new HashMap<>();
        params.put("page", url);
        // The empty-url failure is built by hand with code 520, while the later checks go through
        // jsCallbackError.
        if (TextUtils.isEmpty(url)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("errorCode", 520);
                obj.put("status", "fail");
                obj.put("errMsg", "Url is empty");
            } catch (JSONException e) {

            }
            jsCallback(obj);
            return;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            jsCallbackError(521, "scheme is null");
            return;
        }

        // Lowercased so an upper-case scheme matches the same whitelist entry.
        if (!SchemeChecker.isAllowed(scheme.toLowerCase())) {
            jsCallbackError(2061, "scheme not in white list");
            return;
        }
        intent.setData(uri);
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("extra", extra);
        }
        // Opaque uris such as mailto: have no query parameters, so both query checks below are
        // guarded by this flag.
        boolean isHierarchical = uri.isHierarchical();
        try {
            // _knbopeninapp=1 restricts the intent to this app's package, so only its own
            // activities can handle it.
            if (isHierarchical && "1".equals(uri.getQueryParameter("_knbopeninapp"))) {
                String pkg = jsHost().getPackageName();
                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }
            }

            boolean isInnerContainPage = uri.toString().startsWith("dpmer://home");
            //noresult=1 表示pop到最上面
            if ((isHierarchical && "1".equals(uri.getQueryParameter("noresult")))
                    || isInnerContainPage) {
                jsHost().startActivity(intent);
            } else {
                //等待 scheme的返回值
                jsHost().startActivityForResult(intent, 110);
            }
            jsCallback();
        } catch (Exception e) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", "fail");
                obj.put("errMsg", "Cannot find matched activity");
                obj.put("errorCode", 2060);
            } catch (JSONException e1) {

            }
            jsCallback(obj);
        }
    }
}
