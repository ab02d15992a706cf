/*
 * Holds one pair of a string type and an int status, and converts it to and from a Parcel and a
 * JSONObject. Unlike the TTResult subclasses, it implements Parcelable and ReadWriteJSON directly,
 * so it carries no errorCode, errorMsg or result. TTGetAuthorizationStatusInfo keeps an array of
 * these and parses it through JSON_CREATOR.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTGetAuthorizationStatus implements Parcelable, ReadWriteJSON {

    public String type;
    /**
     * Here status is an int, not the string status used by TTResult subclasses; a missing "status"
     * key parses to 0.
     */
    public int status;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // A null object assigns nothing; a missing "type" key becomes an empty string.
        if (obj != null) {
            this.type = obj.optString("type");
            this.status = obj.optInt("status");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("type", this.type);
            obj.put("status", this.status);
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

    public static final Parcelable.Creator<TTGetAuthorizationStatus> CREATOR = new Parcelable.Creator<TTGetAuthorizationStatus>() {
        @Override
        public TTGetAuthorizationStatus createFromParcel(Parcel source) {
            return new TTGetAuthorizationStatus(source);
        }

        @Override
        public TTGetAuthorizationStatus[] newArray(int size) {
            return new TTGetAuthorizationStatus[size];
        }
    };

    public static final TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatus> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatus>() {
        @Override
        public TTGetAuthorizationStatus createFromJSON(JSONObject json) {
            return new TTGetAuthorizationStatus(json);
        }

        @Override
        public TTGetAuthorizationStatus[] newArray(int size) {
            return new TTGetAuthorizationStatus[size];
        }
    };

    public TTGetAuthorizationStatus() {
    }

    /**
     * Reads type and then status, mirroring writeToParcel; swapping the two reads would
     * desynchronise the Parcel, because the string and the int would each be read from the other's
     * position.
     */
    private TTGetAuthorizationStatus(Parcel in) {
        this.type = in.readString();
        this.status = in.readInt();
    }

    public TTGetAuthorizationStatus(JSONObject json) {
        readFromJSON(json);
    }
}
