/*
 * Carries an action string on top of the status, errorCode, errorMsg and result fields, and turns
 * these five into an Android Parcel or a JSONObject and back. The order in the Parcel path and the
 * keys in the JSON path must match between writer and reader. TTSubscribeResize extends this class
 * and rewrites each of these methods without calling them, so a change to the shared fields here
 * has to be repeated there.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSubscribe extends TTResult {
    public String action;

    public TTSubscribe() {
    }

    public static final Parcelable.Creator<TTSubscribe> CREATOR = new Parcelable.Creator<TTSubscribe>() {
        @Override
        public TTSubscribe createFromParcel(Parcel source) {
            return new TTSubscribe(source);
        }

        @Override
        public TTSubscribe[] newArray(int size) {
            return new TTSubscribe[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the private constructor, so the two lists must
        // change together.
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeString(action);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private TTSubscribe(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        action = in.readString();
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // Missing keys do not fail: optString gives an empty string and optInt gives 0.
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            action = obj.optString("action");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // Android's put drops a null action instead of storing it, and a JSONException is printed
        // and ends the remaining puts.
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("action", action);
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

    public TTSubscribe(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTSubscribe> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTSubscribe>() {
        @Override
        public TTSubscribe createFromJSON(JSONObject source) {
            return new TTSubscribe(source);
        }

        @Override
        public TTSubscribe[] newArray(int size) {
            return new TTSubscribe[size];
        }
    };
}
