package com.dianping.titansmodel;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common status fields for bridge results. Subclasses override writeToJSON(JSONObject) and repeat
 * these four puts themselves.
 */
public class TTResult implements ReadWriteJSON {
    public String result;
    public String errorMsg;
    public String status;
    public int errorCode;

    static {
        PaladinResources.record("55bc8a1b020e2043edd7862d7d0c4c4c");
    }

    /**
     * Fills the given object in place. A JSONException is only printed and can leave the object
     * partly filled.
     */
    public void writeToJSON(JSONObject object) {
        try {
            object.put("result", result);
            object.put("errorMsg", errorMsg);
            object.put("status", status);
            object.put("errorCode", errorCode);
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
