/*
 * Carries three string values, idfa, mac and imei, next to the status, errorCode, errorMsg and
 * result fields inherited from TTResult. It converts all seven fields to and from an Android
 * Parcel and a JSONObject. writeToParcel and the private Parcel constructor must touch the fields
 * in the same order. readFromJSON and writeToJSON use matching key names, so a JSON round trip
 * restores every field.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTDeviceInfo extends TTResult {

    public String idfa;
    public String mac;
    public String imei;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.result);
        dest.writeString(this.idfa);
        dest.writeString(this.mac);
        dest.writeString(this.imei);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // A null object leaves every field at its current value; otherwise optString yields an
        // empty string and optInt yields 0 for a missing key, so an absent "imei" becomes ""
        // rather than null.
        if (obj != null) {
            this.status = obj.optString("status");
            this.errorCode = obj.optInt("errorCode");
            this.errorMsg = obj.optString("errorMsg");
            this.result = obj.optString("result");
            this.idfa = obj.optString("idfa");
            this.mac = obj.optString("mac");
            this.imei = obj.optString("imei");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // Only JSONException is caught and printed; a null obj throws NullPointerException out of
        // this method.
        try {
            obj.put("status", this.status);
            obj.put("errorCode", this.errorCode);
            obj.put("errorMsg", this.errorMsg);
            obj.put("result", this.result);
            obj.put("idfa", this.idfa);
            obj.put("mac", this.mac);
            obj.put("imei", this.imei);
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

    public static final Parcelable.Creator<TTDeviceInfo> CREATOR = new Parcelable.Creator<TTDeviceInfo>() {
        @Override
        public TTDeviceInfo createFromParcel(Parcel source) {
            return new TTDeviceInfo(source);
        }

        @Override
        public TTDeviceInfo[] newArray(int size) {
            return new TTDeviceInfo[size];
        }
    };

    public static final TitansJSONUtil.JSONArrayCreator<TTDeviceInfo> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTDeviceInfo>() {
        @Override
        public TTDeviceInfo createFromJSON(JSONObject json) {
            return new TTDeviceInfo(json);
        }

        @Override
        public TTDeviceInfo[] newArray(int size) {
            return new TTDeviceInfo[size];
        }
    };


    public TTDeviceInfo() {
    }

    private TTDeviceInfo(Parcel in) {
        this.status = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.result = in.readString();
        this.idfa = in.readString();
        this.mac = in.readString();
        this.imei = in.readString();
    }

    public TTDeviceInfo(JSONObject json) {
        readFromJSON(json);
    }
}
