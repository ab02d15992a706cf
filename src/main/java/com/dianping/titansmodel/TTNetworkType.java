/*
 * Carries one string, type, beside the status, errorCode, errorMsg and result fields from
 * TTResult, and converts the five fields to and from a Parcel and a JSONObject. Parcel writing and
 * reading use the same fixed order, and JSON reading and writing use the same keys, so the type
 * value survives either round trip.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTNetworkType extends TTResult {

    public String type;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.result);
        dest.writeString(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // For a null object nothing is assigned; a missing "type" key becomes an empty string, not
        // null.
        if (obj != null) {
            this.status = obj.optString("status");
            this.errorCode = obj.optInt("errorCode");
            this.errorMsg = obj.optString("errorMsg");
            this.result = obj.optString("result");
            this.type = obj.optString("type");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", this.status);
            obj.put("errorCode", this.errorCode);
            obj.put("errorMsg", this.errorMsg);
            obj.put("result", this.result);
            obj.put("type", this.type);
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

    public static final Parcelable.Creator<TTNetworkType> CREATOR = new Parcelable.Creator<TTNetworkType>() {
        @Override
        public TTNetworkType createFromParcel(Parcel source) {
            return new TTNetworkType(source);
        }

        @Override
        public TTNetworkType[] newArray(int size) {
            return new TTNetworkType[size];
        }
    };

    /**
     * Pairs a JSON constructor with a typed array factory, the shape that
     * TitansJSONUtil.optJSONObjectArray takes when parsing a JSON array of these objects.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTNetworkType> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTNetworkType>() {
        @Override
        public TTNetworkType createFromJSON(JSONObject json) {
            return new TTNetworkType(json);
        }

        @Override
        public TTNetworkType[] newArray(int size) {
            return new TTNetworkType[size];
        }
    };


    public TTNetworkType() {
    }

    /**
     * Reads the four base fields and then type, in the exact order writeToParcel wrote them.
     */
    private TTNetworkType(Parcel in) {
        this.status = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.result = in.readString();
        this.type = in.readString();
    }

    public TTNetworkType(JSONObject json) {
        readFromJSON(json);
    }
}
