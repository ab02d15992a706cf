/*
 * Maps one photo's local id and uploaded url to and from JSON, after the base result's fields.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge result: one uploaded photo.
 */
public class TTPhotoInfo extends TTResult {
    public String localId;
    public String url;

    @Override
    public void readFromJSON(JSONObject obj) {
        super.readFromJSON(obj);
        if (obj != null) {
            localId = obj.optString("localId");
            url = obj.optString("url");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        super.writeToJSON(obj);
        try {
            // A JSONException is only printed, so the object keeps whatever keys were put before
            // it.
            obj.put("localId", localId);
            obj.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
