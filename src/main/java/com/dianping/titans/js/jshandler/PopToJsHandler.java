/*
 * Opens the page-supplied url argument as an ACTION_VIEW intent and reports failure to the page
 * when no activity can be started for it.
 */
package com.dianping.titans.js.jshandler;

import android.content.Intent;
import android.net.Uri;

import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class PopToJsHandler extends BaseJsHandler {

    static {
        b.a("30e110498f90b7ceb040acdf3bb474b9");
    }

    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // CLEAR_TOP brings an existing matching activity in the task to the front and finishes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        JSONObject ret = new JSONObject();
        try {
            jsHost().startActivity(intent);
        } catch (Exception e) {
            try {
                ret.put("status", "fail");
                ret.put("errMsg", "Cannot find matched activity");
            } catch (JSONException je) {
                // ignore
            }
        }
        // On success the callback gets an empty object; status and errMsg are set only when
        // startActivity throws.
        jsCallback(ret);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
