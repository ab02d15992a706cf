/*
 * Result model that adds a fingerprint string to the four TTResult fields when written to JSON,
 * overriding both writeToJSON overloads.
 */
package com.dianping.titansmodel;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class TTFingerprint extends TTResult {
    public String fingerprint;

    static {
        PaladinResources.record("70e6205f09bf5678b59f0d5133346238");
    }

    @Override
    public void writeToJSON(JSONObject object) {
        try {
            object.put("result", result);
            object.put("errorMsg", errorMsg);
            object.put("status", status);
            object.put("errorCode", errorCode);
            object.put("fingerprint", fingerprint);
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
