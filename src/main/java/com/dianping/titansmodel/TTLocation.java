/*
 * Carries a coordinate pair, lat and lng as doubles, plus a string type, on top of the status,
 * errorCode, errorMsg and result fields from TTResult. It converts these fields to and from a
 * Parcel and a JSONObject. A missing coordinate is represented by NaN: parsing JSON yields NaN for
 * an absent key, and writing JSON skips NaN coordinates so the rest of the object still gets
 * written.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTLocation extends TTResult {

    public double lat;
    public double lng;
    public String type;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.result);
        // Doubles go into the Parcel as raw values, so NaN survives a Parcel round trip unchanged.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.type);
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
            // optDouble returns NaN when "lat" is absent or not numeric; for example,
            // {"lng":121.4} gives lat NaN and lng 121.4.
            this.lat = obj.optDouble("lat");
            this.lng = obj.optDouble("lng");
            this.type = obj.optString("type");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", this.status);
            obj.put("errorCode", this.errorCode);
            obj.put("errorMsg", this.errorMsg);
            obj.put("result", this.result);
            // JSONObject.put rejects NaN with a JSONException; without this check, a NaN lat would
            // jump to the catch block and skip lng and type. Tracing lat NaN and lng 121.4 through
            // these checks writes "lng" and "type" but no "lat" key.
            if (!Double.isNaN(this.lat)) {
                obj.put("lat", this.lat);
            }
            if (!Double.isNaN(this.lng)) {
                obj.put("lng", this.lng);
            }
            obj.put("type", this.type);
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

    public static final Parcelable.Creator<TTLocation> CREATOR = new Parcelable.Creator<TTLocation>() {
        @Override
        public TTLocation createFromParcel(Parcel source) {
            return new TTLocation(source);
        }

        @Override
        public TTLocation[] newArray(int size) {
            return new TTLocation[size];
        }
    };

    public static final TitansJSONUtil.JSONArrayCreator<TTLocation> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTLocation>() {
        @Override
        public TTLocation createFromJSON(JSONObject json) {
            return new TTLocation(json);
        }

        @Override
        public TTLocation[] newArray(int size) {
            return new TTLocation[size];
        }
    };


    public TTLocation() {
    }

    private TTLocation(Parcel in) {
        this.status = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.result = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.type = in.readString();
    }

    public TTLocation(JSONObject json) {
        readFromJSON(json);
    }
}
