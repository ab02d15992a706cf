/*
 * Holds one string, value, beside the status, errorCode, errorMsg and result fields, and converts
 * those five between an Android Parcel and a JSONObject. The parcel writer and the private Parcel
 * constructor share a fixed field order, and the two JSON methods share key names. CREATOR serves
 * the Parcel path and JSON_CREATOR the JSON path, and each hands off to a constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTRetrieve extends TTResult {
    public String value;

    public TTRetrieve() {
    }

    /**
     * Android finds this creator by its field name when unparcelling, and it is the only caller of
     * the private constructor below.
     */
    public static final Parcelable.Creator<TTRetrieve> CREATOR = new Parcelable.Creator<TTRetrieve>() {
        @Override
        public TTRetrieve createFromParcel(Parcel source) {
            return new TTRetrieve(source);
        }

        @Override
        public TTRetrieve[] newArray(int size) {
            return new TTRetrieve[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror writeToParcel, with the four shared fields first and value last.
     */
    private TTRetrieve(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        value = in.readString();
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // With a null object the instance keeps whatever values it already had, and an absent
        // value key becomes an empty string.
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            value = obj.optString("value");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // A JSONException stops the remaining puts and is only printed, so the returned object may
        // lack the later keys.
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("value", value);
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

    public TTRetrieve(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTRetrieve> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTRetrieve>() {
        @Override
        public TTRetrieve createFromJSON(JSONObject source) {
            return new TTRetrieve(source);
        }

        @Override
        public TTRetrieve[] newArray(int size) {
            return new TTRetrieve[size];
        }
    };
}
