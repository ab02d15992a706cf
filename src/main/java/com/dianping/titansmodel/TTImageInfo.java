/*
 * Describes one chosen image and writes it as a JSON object. ChooseImageTask fills in localId,
 * orientation and the GPS strings; base64, width and height are never set there.
 */
package com.dianping.titansmodel;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class TTImageInfo implements ReadWriteJSON {

    public String base64;
    public String latitude;
    public String longitude;
    public String localId;
    public int orientation;
    public int width;
    public int height;

    static {
        PaladinResources.record("ba138ee38eae66fd1d8aa0dc065eaf76");
    }

    /**
     * width and height are always written, as 0 when unset; null strings such as base64 are left
     * out, because put with null removes the key.
     */
    public void writeToJSON(JSONObject object) {
        try {
            object.put("base64", base64);
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("localId", localId);
            object.put("orientation", orientation);
            //photoInfo中没有width
            object.put("width", width);
            //photoInfo中没有height
            object.put("height", height);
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
