/*
 * Answers a JavaScript bridge call with the host app's version name. The name is read from the
 * package manager and kept in a static field that all instances share.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class GetVersionJsHandler extends BaseJsHandler {

    static {
        b.a("4303fccf8a8eb655d567fdb61f83e011");
    }

    private static String VERSION = null;

    @Override
    public void exec() {
        JSONObject ret = new JSONObject();
        try {
            // The name is cached only after a successful lookup, so a failure is retried next
            // time; even then the callback fires, with an empty object.
            if (VERSION == null) {
                Context ctx = jsHost().getContext();
                VERSION = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            }
            ret.put("version", VERSION);
        } catch (Exception ignored) {
        }
        jsCallback(ret);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
