/*
 * Result model for a confirm dialog, recording the user's answer in ret alongside the shared
 * result fields. It converts to and from JSON and a Parcel, with CREATOR and JSON_CREATOR as the
 * factories. The boolean is carried through the Parcel as an int.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTConfirm extends TTResult {

    public boolean ret;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        // Encodes the flag as 1 or 0; the Parcel constructor treats only 1 as true.
        dest.writeInt(ret ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            // A missing ret key reads as false.
            ret = obj.optBoolean("ret");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            obj.put("ret", ret);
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

    public static final Parcelable.Creator<TTConfirm> CREATOR = new Parcelable.Creator<TTConfirm>() {
        public TTConfirm createFromParcel(Parcel source) {
            return new TTConfirm(source);
        }

        public TTConfirm[] newArray(int size) {
            return new TTConfirm[size];
        }
    };

    public TTConfirm() {
    }

    private TTConfirm(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        // Any value other than 1 decodes as false, matching the 1 or 0 written above.
        ret = in.readInt() == 1;
    }

    public TTConfirm(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTConfirm> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTConfirm>() {
        public TTConfirm createFromJSON(JSONObject source) {
            return new TTConfirm(source);
        }

        public TTConfirm[] newArray(int size) {
            return new TTConfirm[size];
        }
    };

}
