/*
 * Result model for an action sheet: the shared result fields plus the chosen index, convertible
 * both to and from JSON and an Android Parcel. CREATOR rebuilds instances through the private
 * Parcel constructor, and JSON_CREATOR through the JSON constructor, which calls readFromJSON. The
 * Parcel writer and reader must list the fields in the same order, because Parcel reads are
 * positional.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTActionSheet extends TTResult {

    public int selectedIndex;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeInt(selectedIndex);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // A null object leaves every field at its default; missing keys read as an empty string,
        // or 0 for the two ints.
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            selectedIndex = obj.optInt("selectedIndex");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("selectedIndex", selectedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        // Delegates, so the fill-in and fresh-object forms always write the same keys.
        writeToJSON(obj);
        return obj;
    }

    public static final Parcelable.Creator<TTActionSheet> CREATOR = new Parcelable.Creator<TTActionSheet>() {
        public TTActionSheet createFromParcel(Parcel source) {
            return new TTActionSheet(source);
        }

        public TTActionSheet[] newArray(int size) {
            return new TTActionSheet[size];
        }
    };

    public TTActionSheet() {
    }

    private TTActionSheet(Parcel in) {
        // Mirrors writeToParcel field for field; moving one read here without the matching write
        // shifts every later field, for example reading result into errorMsg.
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        selectedIndex = in.readInt();
    }

    public TTActionSheet(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTActionSheet> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTActionSheet>() {
        public TTActionSheet createFromJSON(JSONObject source) {
            return new TTActionSheet(source);
        }

        public TTActionSheet[] newArray(int size) {
            return new TTActionSheet[size];
        }
    };

}
