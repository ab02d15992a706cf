/*
 * Carries one boolean, installed, alongside the status, errorCode, errorMsg and result fields from
 * TTResult, and converts the whole set to and from a Parcel and a JSONObject. The Parcel form
 * stores the boolean as an int, pairing writeInt with readInt. The JSON form stores it as a native
 * JSON boolean under "installed".
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTIsInstalledApp extends TTResult {

    public boolean installed;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.result);
        // Encodes true as 1 and false as 0; the constructor decodes only 1 as true, so any other
        // int read back means false.
        dest.writeInt(this.installed ? 1 : 0);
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
            // optBoolean returns false when "installed" is missing, and also accepts the strings
            // "true" or "false" in any letter case.
            this.installed = obj.optBoolean("installed");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", this.status);
            obj.put("errorCode", this.errorCode);
            obj.put("errorMsg", this.errorMsg);
            obj.put("result", this.result);
            obj.put("installed", this.installed);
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

    public static final Parcelable.Creator<TTIsInstalledApp> CREATOR = new Parcelable.Creator<TTIsInstalledApp>() {
        @Override
        public TTIsInstalledApp createFromParcel(Parcel source) {
            return new TTIsInstalledApp(source);
        }

        @Override
        public TTIsInstalledApp[] newArray(int size) {
            return new TTIsInstalledApp[size];
        }
    };

    public static final TitansJSONUtil.JSONArrayCreator<TTIsInstalledApp> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTIsInstalledApp>() {
        @Override
        public TTIsInstalledApp createFromJSON(JSONObject json) {
            return new TTIsInstalledApp(json);
        }

        @Override
        public TTIsInstalledApp[] newArray(int size) {
            return new TTIsInstalledApp[size];
        }
    };


    public TTIsInstalledApp() {
    }

    private TTIsInstalledApp(Parcel in) {
        this.status = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.result = in.readString();
        // This must stay the fifth read, matching the int written last in writeToParcel.
        this.installed = in.readInt() == 1 ? true : false;
    }

    public TTIsInstalledApp(JSONObject json) {
        readFromJSON(json);
    }
}
