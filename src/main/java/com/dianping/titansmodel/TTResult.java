/*
 * Base result model holding result, errorMsg, status and errorCode. It writes these fields to JSON
 * and to a Parcel and reads them back from JSON; subclasses extend the JSON output with their own
 * fields.
 */
package com.dianping.titansmodel;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class TTResult implements ReadWriteJSON, android.os.Parcelable {
    public String result;
    public String errorMsg;
    public String status;
    public int errorCode;

    static {
        PaladinResources.record("55bc8a1b020e2043edd7862d7d0c4c4c");
    }

    /**
     * The write order is status, errorCode, errorMsg, result; anything reading this Parcel must
     * read the fields in that same order.
     */
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
    }

    public int describeContents() {
        return 0;
    }

    /** Reads the four status fields; a null object leaves them as they were. */
    public void readFromJSON(JSONObject object) {
        // optString gives "" and optInt gives 0 for absent keys, so a non-null object that lacks a
        // key overwrites that field with "" or 0.
        if (object != null) {
            result = object.optString("result");
            errorMsg = object.optString("errorMsg");
            status = object.optString("status");
            errorCode = object.optInt("errorCode");
        }
    }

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
