/*
 * Rewrites the "url" argument in place and then hands off to the parent handler, which opens
 * whatever value is left in the arguments.
 */
package com.dianping.base.web.js;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Wraps http(s) urls in the app's web page scheme before opening them.
 */
public class OpenSchemeJsHandler extends com.dianping.titans.js.jshandler.OpenSchemeJsHandler{

    static {
        com.meituan.android.paladin.b.a("db7e674fa1dd97b97fe4bafc2c5fca11");
    }

    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        if(!TextUtils.isEmpty(url) && url.startsWith("http")){
            try {
                jsBean().argsJson.put("url","dpmer://web?url="+java.net.URLEncoder.encode(url,"UTF-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        super.exec();
    }
}
