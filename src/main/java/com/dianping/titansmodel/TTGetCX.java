/*
 * Reads and writes the device fingerprint on top of the base result's own JSON fields.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge result: the device fingerprint (cx).
 */
public class TTGetCX extends TTResult {
    public String cx;

    @Override
    public void readFromJSON(JSONObject obj) {
        super.readFromJSON(obj);
        if (obj != null) {
            cx = obj.optString("cx");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        super.writeToJSON(obj);
        try {
            // A null cx leaves no "cx" key, since JSONObject.put with a null value removes the
            // name.
            obj.put("cx", cx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
