/*
 * Result model for an ajax call that carries the response text in ajaxResult next to the shared
 * status fields. It converts to and from JSON and a Parcel, with CREATOR and JSON_CREATOR as the
 * matching factories. The Parcel write and read sequences must stay in step.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAjax extends TTResult {

    public String ajaxResult;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeString(ajaxResult);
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
            // A missing ajaxResult key reads as an empty string, not null.
            ajaxResult = obj.optString("ajaxResult");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            // With org.json, putting a null value removes the key, so a null ajaxResult is simply
            // absent from the output.
            obj.put("ajaxResult", ajaxResult);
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

    public static final Parcelable.Creator<TTAjax> CREATOR = new Parcelable.Creator<TTAjax>() {
        public TTAjax createFromParcel(Parcel source) {
            return new TTAjax(source);
        }

        public TTAjax[] newArray(int size) {
            return new TTAjax[size];
        }
    };

    public TTAjax() {
    }

    private TTAjax(Parcel in) {
        // Same order as writeToParcel: four shared fields, then ajaxResult.
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        ajaxResult = in.readString();
    }

    public TTAjax(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTAjax> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTAjax>() {
        public TTAjax createFromJSON(JSONObject source) {
            return new TTAjax(source);
        }

        public TTAjax[] newArray(int size) {
            return new TTAjax[size];
        }
    };

}
