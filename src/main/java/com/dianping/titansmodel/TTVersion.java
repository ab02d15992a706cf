/*
 * Holds a version string beside the status, errorCode, errorMsg and result fields, and carries
 * these five through an Android Parcel or a JSONObject in both directions. Reader and writer agree
 * on field order for the Parcel and on key names for the JSON. CREATOR and JSON_CREATOR build
 * instances from each form, through the private Parcel constructor and the public JSON one.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTVersion extends TTResult {
    public String version;

    public TTVersion() {
    }

    public static final Parcelable.Creator<TTVersion> CREATOR = new Parcelable.Creator<TTVersion>() {
        @Override
        public TTVersion createFromParcel(Parcel source) {
            return new TTVersion(source);
        }

        @Override
        public TTVersion[] newArray(int size) {
            return new TTVersion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeString(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order, so version must stay the fifth value on both sides.
     */
    private TTVersion(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        version = in.readString();
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // A null object assigns nothing, and an absent version key becomes an empty string, not
        // null.
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            version = obj.optString("version");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // Android's put leaves out a null version entirely, so a round trip through JSON turns
        // null into an empty string.
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("version", version);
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

    public TTVersion(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTVersion> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTVersion>() {
        @Override
        public TTVersion createFromJSON(JSONObject source) {
            return new TTVersion(source);
        }

        @Override
        public TTVersion[] newArray(int size) {
            return new TTVersion[size];
        }
    };
}
