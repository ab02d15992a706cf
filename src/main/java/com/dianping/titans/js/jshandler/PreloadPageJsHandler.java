/*
 * Checks the JS arguments for a numeric level and minLevel and a non-empty name, then asks the
 * Preloader singleton to take a preloaded page with an optional query object. Any failed check
 * stops the call with a specific error message.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.preload.PreloadItem;
import com.sankuai.meituan.android.knb.preload.Preloader;

import org.json.JSONObject;

public class PreloadPageJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("3dbd9e2c6f5ed03b8045c8cb9eb267c1");
    }
    @Override
    public void exec() {
        // When there are no args, the handler returns an error at once, before any field is read.
        JSONObject args = jsBean().argsJson;
        if (args == null) {
            jsCallbackErrorMsg("no args");
            return;
        }
        int level;
        int minLevel;
        try {
            // optString returns "" for a missing key, so an absent level fails the emptiness check
            // with "no level". Text such as "2a" reaches parseInt, which throws, so the catch
            // reports "level error".
            String levelStr = args.optString("level");
            if (TextUtils.isEmpty(levelStr)) {
                jsCallbackErrorMsg("no level");
                return;
            }
            level = Integer.parseInt(levelStr);
        } catch (Exception e) {
            jsCallbackErrorMsg("level error");
            return;
        }
        try {
            String minLevelStr = args.optString("minLevel");
            if (TextUtils.isEmpty(minLevelStr)) {
                jsCallbackErrorMsg("no minLevel");
                return;
            }
            minLevel = Integer.parseInt(minLevelStr);
        } catch (Exception e) {
            jsCallbackErrorMsg("minLevel error");
            return;
        }
        String name = args.optString("name");
        if (TextUtils.isEmpty(name)) {
            jsCallbackErrorMsg("no name");
            return;
        }
        // query may be null when the key is absent. It is passed on unchanged.
        JSONObject query = args.optJSONObject("query");

        // The application context is passed rather than the host's own context. On success JS gets
        // a plain callback, and on error it gets the Preloader's message.
        Preloader.getInstance().takePreloadedPage(jsHost().getContext().getApplicationContext(), level, minLevel, name, false, query, new Preloader.PreloadCallback() {
            @Override
            public void onSuccess(PreloadItem item) {
                jsCallback();
            }

            @Override
            public void onError(String message) {
                jsCallbackErrorMsg(message);
            }
        });
    }
}
