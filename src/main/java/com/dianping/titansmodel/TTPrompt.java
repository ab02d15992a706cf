/*
 * Holds a boolean ret and a string text beside the status, errorCode, errorMsg and result fields,
 * and moves all six between an Android Parcel and a JSONObject. writeToParcel and the private
 * Parcel constructor must agree on field order, and readFromJSON and writeToJSON must agree on key
 * names. CREATOR and JSON_CREATOR turn each form back into an instance by calling the matching
 * constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPrompt extends TTResult {
    public boolean ret;
    public String text;

    public TTPrompt() {
    }

    public static final Parcelable.Creator<TTPrompt> CREATOR = new Parcelable.Creator<TTPrompt>() {
        @Override
        public TTPrompt createFromParcel(Parcel source) {
            return new TTPrompt(source);
        }

        @Override
        public TTPrompt[] newArray(int size) {
            return new TTPrompt[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        // The flag travels as an int, 1 or 0, and the reader treats only exactly 1 as true.
        dest.writeInt(ret ? 1 : 0);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the six values in the order writeToParcel wrote them, so a field added or moved on one
     * side alone shifts every later read.
     */
    private TTPrompt(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        ret = in.readInt() == 1;
        text = in.readString();
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // A null object changes nothing, and missing keys become an empty string, 0 or false.
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            ret = obj.optBoolean("ret");
            text = obj.optString("text");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // Android's put removes a key whose value is null, so a null text is absent from the
        // output and reads back as an empty string.
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("ret", ret);
            obj.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public TTPrompt(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTPrompt> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTPrompt>() {
        @Override
        public TTPrompt createFromJSON(JSONObject source) {
            return new TTPrompt(source);
        }

        @Override
        public TTPrompt[] newArray(int size) {
            return new TTPrompt[size];
        }
    };
}
