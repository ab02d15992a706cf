/*
 * Holds an authorized flag and a data string beside the status, errorCode, errorMsg and result
 * fields, and turns these six into an Android Parcel or a JSONObject and back. The Parcel writer
 * and the private Parcel constructor depend on one shared order, and the JSON reader and writer
 * depend on one set of keys. CREATOR and JSON_CREATOR rebuild instances through those
 * constructors.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTUploadContactList extends TTResult {
    public boolean authorized;
    public String data;

    public TTUploadContactList() {
    }

    public static final Parcelable.Creator<TTUploadContactList> CREATOR = new Parcelable.Creator<TTUploadContactList>() {
        @Override
        public TTUploadContactList createFromParcel(Parcel source) {
            return new TTUploadContactList(source);
        }

        @Override
        public TTUploadContactList[] newArray(int size) {
            return new TTUploadContactList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        // authorized is stored as the int 1 or 0 and restored by comparing with 1, so any other
        // int reads as false.
        dest.writeInt(authorized ? 1 : 0);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the writer's order: the four shared fields, then the flag int, then data.
     */
    private TTUploadContactList(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        authorized = in.readInt() == 1;
        data = in.readString();
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // With no object nothing is assigned; a missing authorized key reads as false and a
        // missing data key as an empty string.
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            authorized = obj.optBoolean("authorized");
            data = obj.optString("data");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // If a put throws, the stack trace is printed and the keys after it are not written.
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("authorized", authorized);
            obj.put("data", data);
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

    public TTUploadContactList(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTUploadContactList> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTUploadContactList>() {
        @Override
        public TTUploadContactList createFromJSON(JSONObject source) {
            return new TTUploadContactList(source);
        }

        @Override
        public TTUploadContactList[] newArray(int size) {
            return new TTUploadContactList[size];
        }
    };
}
