/*
 * Result model that adds imageData to the four TTResult fields when written to JSON; both
 * writeToJSON overloads are overridden so that the new field is included.
 */
package com.dianping.titansmodel;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class TTDownloadImage extends TTResult {

    public String imageData;

    static {
        PaladinResources.record("69ede41b59864f054f56601b47a8cac5");
    }

    @Override
    public void writeToJSON(JSONObject object) {
        try {
            object.put("result", result);
            object.put("errorMsg", errorMsg);
            object.put("status", status);
            object.put("errorCode", errorCode);
            object.put("imageData", imageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject object = new JSONObject();
        writeToJSON(object);
        return object;
    }
}
