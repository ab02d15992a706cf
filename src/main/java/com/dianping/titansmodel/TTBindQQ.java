/*
 * Result model for a QQ bind that holds token, expires_in and openid on top of the shared result
 * fields. It moves between JSON and a Parcel; CREATOR and JSON_CREATOR build instances from each
 * form. The double expires_in needs care in JSON, since a NaN read from a missing key must not be
 * written back.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBindQQ extends TTBind {

    public String token;
    public double expires_in;
    public String openid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        dest.writeString(token);
        dest.writeDouble(expires_in);
        dest.writeString(openid);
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
            token = obj.optString("token");
            // A missing or non-numeric expires_in becomes NaN. writeToJSON then skips it, so a
            // source without the key round-trips to an object without it rather than failing.
            expires_in = obj.optDouble("expires_in");
            openid = obj.optString("openid");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            // Null token or openid values drop their keys, following org.json's put-null rule.
            obj.put("token", token);
            // JSONObject throws for NaN and infinite values, so such an expires_in is left out.
            if (!Double.isNaN(expires_in) && !Double.isInfinite(expires_in)) {
                obj.put("expires_in", expires_in);
            }
            obj.put("openid", openid);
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

    public static final Parcelable.Creator<TTBindQQ> CREATOR = new Parcelable.Creator<TTBindQQ>() {
        public TTBindQQ createFromParcel(Parcel source) {
            return new TTBindQQ(source);
        }

        public TTBindQQ[] newArray(int size) {
            return new TTBindQQ[size];
        }
    };

    public TTBindQQ() {
    }

    private TTBindQQ(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        token = in.readString();
        // Parcel stores the raw double, so a NaN expires_in survives the Parcel path unchanged,
        // unlike the JSON path.
        expires_in = in.readDouble();
        openid = in.readString();
    }

    public TTBindQQ(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTBindQQ> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTBindQQ>() {
        public TTBindQQ createFromJSON(JSONObject source) {
            return new TTBindQQ(source);
        }

        public TTBindQQ[] newArray(int size) {
            return new TTBindQQ[size];
        }
    };

}
