/*
 * Opens the page's "url" through an ACTION_VIEW intent, optionally carrying an "extra" string, and
 * then finishes the web host. If "toHome" is 1, the built intent is replaced by one for the home
 * scheme with CLEAR_TOP, so the url and extra are dropped. If starting the activity throws, the
 * page gets "status":"fail" with an errMsg; the host is finished on both paths.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpToSchemeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        String extra = jsBean().argsJson.optString("extra");
        // Only the value 1 counts as true; a missing key falls back to 0.
        boolean toHome = (jsBean().argsJson.optInt("toHome", 0) == 1);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if(!TextUtils.isEmpty(extra)) {
            intent.putExtra("extra", extra);
        }
        try {
            if (toHome) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            jsHost().startActivity(intent);
            jsCallback();
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("status", "fail");
                jsonData.put("errMsg", "Cannot find matched activity");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            jsCallback(jsonData);
        }
        //正常退出webview
        jsHost().finish();
    }
}
