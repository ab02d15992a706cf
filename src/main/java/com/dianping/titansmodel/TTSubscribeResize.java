/*
 * Extends TTSubscribe with from and to strings and carries all seven fields through an Android
 * Parcel or a JSONObject. Every method writes or reads the inherited fields itself instead of
 * calling the superclass. Because of that, the order status, errorCode, errorMsg, result, action
 * has to match TTSubscribe by hand, with from and to after it. Its own CREATOR and JSON_CREATOR
 * hide the parent's, so objects rebuilt from either form keep the subclass type.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSubscribeResize extends TTSubscribe {
    public String from;
    public String to;

    public TTSubscribeResize() {
    }

    /**
     * Android looks up CREATOR on the concrete class being unparcelled, and without this field
     * that lookup would find the inherited TTSubscribe creator.
     */
    public static final Parcelable.Creator<TTSubscribeResize> CREATOR = new Parcelable.Creator<TTSubscribeResize>() {
        @Override
        public TTSubscribeResize createFromParcel(Parcel source) {
            return new TTSubscribeResize(source);
        }

        @Override
        public TTSubscribeResize[] newArray(int size) {
            return new TTSubscribeResize[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeString(action);
        dest.writeString(from);
        dest.writeString(to);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the seven values in writeToParcel's order, with from and to last, after the fields
     * TTSubscribe also writes.
     */
    private TTSubscribeResize(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        action = in.readString();
        from = in.readString();
        to = in.readString();
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // A null object leaves all seven fields as they were, and an absent from or to key becomes
        // an empty string.
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            action = obj.optString("action");
            from = obj.optString("from");
            to = obj.optString("to");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // Null strings are left out by Android's put, and a JSONException is printed while the
        // puts after it are skipped.
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("action", action);
            obj.put("from", from);
            obj.put("to", to);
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

    public TTSubscribeResize(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTSubscribeResize> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTSubscribeResize>() {
        @Override
        public TTSubscribeResize createFromJSON(JSONObject source) {
            return new TTSubscribeResize(source);
        }

        @Override
        public TTSubscribeResize[] newArray(int size) {
            return new TTSubscribeResize[size];
        }
    };
}
