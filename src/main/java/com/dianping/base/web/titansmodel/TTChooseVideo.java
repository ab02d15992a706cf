/*
 * The result sent to the page after a video is chosen. It holds the standard result, errorMsg,
 * status and errorCode fields plus videoData, which Gson turns into JSON text that is parsed back
 * into a JSONObject under uploadResult.
 */
package com.dianping.base.web.titansmodel;

import com.dianping.titans.js.JsResult;
import com.dianping.video.model.UploadVideoData;
import com.google.gson.GsonBuilder;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class TTChooseVideo extends JsResult {
    static {
        b.a("81e04215b35134682fc41d52367333a4");
    }

    public UploadVideoData videoData;

    @Override
    public void writeToJSON(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
            // A null videoData becomes the text null, which JSONObject rejects. The JSONException
            // is caught, uploadResult is left out and the keys written before it stay.
            json.put("uploadResult", new JSONObject(new GsonBuilder().create().toJson(videoData)));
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
