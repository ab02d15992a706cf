/*
 * Result model for a WeChat bind that carries one extra string, code, beside the shared result
 * fields. Instances travel as JSON or through a Parcel; CREATOR uses the private Parcel
 * constructor and JSON_CREATOR the JSON one. Writer and reader keep the same field order.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBindWeChat extends TTBind {

    public String code;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeString(code);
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
            // Missing code becomes an empty string, so after readFromJSON it is never null unless
            // the object itself was null.
            code = obj.optString("code");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            // A null code, as on a freshly built instance, leaves the key out of the JSON.
            obj.put("code", code);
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

    public static final Parcelable.Creator<TTBindWeChat> CREATOR = new Parcelable.Creator<TTBindWeChat>() {
        public TTBindWeChat createFromParcel(Parcel source) {
            return new TTBindWeChat(source);
        }

        public TTBindWeChat[] newArray(int size) {
            return new TTBindWeChat[size];
        }
    };

    public TTBindWeChat() {
    }

    private TTBindWeChat(Parcel in) {
        // Reads the fields in the order writeToParcel writes them; both must change together.
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        code = in.readString();
    }

    public TTBindWeChat(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTBindWeChat> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTBindWeChat>() {
        public TTBindWeChat createFromJSON(JSONObject source) {
            return new TTBindWeChat(source);
        }

        public TTBindWeChat[] newArray(int size) {
            return new TTBindWeChat[size];
        }
    };

}
