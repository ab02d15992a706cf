/*
 * Carries one string, mapiResult, next to the status, errorCode, errorMsg and result fields
 * inherited from TTResult, and converts the five fields to and from a Parcel and a JSONObject. The
 * Parcel writer and the private Parcel constructor list the fields in the same order. readFromJSON
 * and writeToJSON share the key names, so either format round-trips the object.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTMapi extends TTResult {

    public String mapiResult;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.result);
        // mapiResult is written last, after the four base fields, and the constructor reads it
        // fifth to match.
        dest.writeString(this.mapiResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        if (obj != null) {
            this.status = obj.optString("status");
            this.errorCode = obj.optInt("errorCode");
            this.errorMsg = obj.optString("errorMsg");
            this.result = obj.optString("result");
            // A missing "mapiResult" key gives an empty string; a nested object or array under
            // that key is turned into its JSON text by optString.
            this.mapiResult = obj.optString("mapiResult");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", this.status);
            obj.put("errorCode", this.errorCode);
            obj.put("errorMsg", this.errorMsg);
            obj.put("result", this.result);
            obj.put("mapiResult", this.mapiResult);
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

    /**
     * Android looks up this public static field named CREATOR when unmarshalling a TTMapi from a
     * Parcel; it hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<TTMapi> CREATOR = new Parcelable.Creator<TTMapi>() {
        @Override
        public TTMapi createFromParcel(Parcel source) {
            return new TTMapi(source);
        }

        @Override
        public TTMapi[] newArray(int size) {
            return new TTMapi[size];
        }
    };

    public static final TitansJSONUtil.JSONArrayCreator<TTMapi> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTMapi>() {
        @Override
        public TTMapi createFromJSON(JSONObject json) {
            return new TTMapi(json);
        }

        @Override
        public TTMapi[] newArray(int size) {
            return new TTMapi[size];
        }
    };


    public TTMapi() {
    }

    private TTMapi(Parcel in) {
        this.status = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.result = in.readString();
        this.mapiResult = in.readString();
    }

    public TTMapi(JSONObject json) {
        readFromJSON(json);
    }
}
