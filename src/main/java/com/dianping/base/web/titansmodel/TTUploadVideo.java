/*
 * The result sent to the page after a video upload. It holds the standard result, errorMsg, status
 * and errorCode fields plus the videoData JSONObject under mediaInfos. The no-argument writeToJSON
 * fills a new object through the one-argument form.
 */
package com.dianping.base.web.titansmodel;

import com.dianping.titans.js.JsResult;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class TTUploadVideo extends JsResult {
    static {
        b.a("ea9cc3a242e8f0b6e1ef15cd62417670");
    }

    public JSONObject videoData;

    @Override
    public void writeToJSON(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
            json.put("mediaInfos", videoData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject json = new JSONObject();
        this.writeToJSON(json);
        return json;
    }
}
