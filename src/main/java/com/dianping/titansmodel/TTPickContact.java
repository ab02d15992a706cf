/*
 * Carries two strings, phoneNumber and name, with the status, errorCode, errorMsg and result
 * fields from TTResult, and converts all six to and from a Parcel and a JSONObject. The Parcel
 * methods depend on a shared field order and the JSON methods on shared key names. Changing one
 * side without the other breaks the round trip.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPickContact extends TTResult {

    public String phoneNumber;
    public String name;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.result);
        // phoneNumber precedes name here and in the Parcel constructor; because both are strings,
        // swapping only one side would silently exchange the two values.
        dest.writeString(this.phoneNumber);
        dest.writeString(this.name);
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
            // Absent keys become empty strings, so a contact with only "name" set reads back with
            // phoneNumber "".
            this.phoneNumber = obj.optString("phoneNumber");
            this.name = obj.optString("name");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", this.status);
            obj.put("errorCode", this.errorCode);
            obj.put("errorMsg", this.errorMsg);
            obj.put("result", this.result);
            obj.put("phoneNumber", this.phoneNumber);
            obj.put("name", this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Builds a fresh JSONObject and fills it through writeToJSON(JSONObject); if a
        // JSONException occurs, the partly filled object is still returned.
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public static final Parcelable.Creator<TTPickContact> CREATOR = new Parcelable.Creator<TTPickContact>() {
        @Override
        public TTPickContact createFromParcel(Parcel source) {
            return new TTPickContact(source);
        }

        @Override
        public TTPickContact[] newArray(int size) {
            return new TTPickContact[size];
        }
    };

    public static final TitansJSONUtil.JSONArrayCreator<TTPickContact> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTPickContact>() {
        @Override
        public TTPickContact createFromJSON(JSONObject json) {
            return new TTPickContact(json);
        }

        @Override
        public TTPickContact[] newArray(int size) {
            return new TTPickContact[size];
        }
    };


    /**
     * Leaves phoneNumber and name null until they are assigned or read.
     */
    public TTPickContact() {
    }

    private TTPickContact(Parcel in) {
        this.status = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.result = in.readString();
        this.phoneNumber = in.readString();
        this.name = in.readString();
    }

    public TTPickContact(JSONObject json) {
        readFromJSON(json);
    }
}
