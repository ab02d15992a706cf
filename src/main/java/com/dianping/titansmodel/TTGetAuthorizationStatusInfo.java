/*
 * Wraps an array of TTGetAuthorizationStatus entries together with the status, errorCode, errorMsg
 * and result fields inherited from TTResult. For JSON, the "statusInfos" array is parsed through
 * TitansJSONUtil with TTGetAuthorizationStatus.JSON_CREATOR and written back with
 * TitansJSONUtil.putArray. For a Parcel, the array is written as a parcelable array after the four
 * base fields. The private constructor rebuilds it and turns the generic Parcelable[] back into
 * the element type.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTGetAuthorizationStatusInfo extends TTResult {

    public TTGetAuthorizationStatus[] statusInfos;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.result);
        // writeParcelableArray records each element's class name before its contents, which is why
        // the reading side must supply a class loader able to resolve TTGetAuthorizationStatus.
        dest.writeParcelableArray(this.statusInfos, flags);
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
            // optJSONArray returns null when "statusInfos" is absent or not an array; what
            // statusInfos becomes then depends on TitansJSONUtil.optJSONObjectArray.
            this.statusInfos = TitansJSONUtil.optJSONObjectArray(obj.optJSONArray("statusInfos"), TTGetAuthorizationStatus.JSON_CREATOR);
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", this.status);
            obj.put("errorCode", this.errorCode);
            obj.put("errorMsg", this.errorMsg);
            obj.put("result", this.result);
            obj.put("statusInfos", TitansJSONUtil.putArray(this.statusInfos));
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

    public static final Parcelable.Creator<TTGetAuthorizationStatusInfo> CREATOR = new Parcelable.Creator<TTGetAuthorizationStatusInfo>() {
        @Override
        public TTGetAuthorizationStatusInfo createFromParcel(Parcel source) {
            return new TTGetAuthorizationStatusInfo(source);
        }

        @Override
        public TTGetAuthorizationStatusInfo[] newArray(int size) {
            return new TTGetAuthorizationStatusInfo[size];
        }
    };

    public static final TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatusInfo> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatusInfo>() {
        @Override
        public TTGetAuthorizationStatusInfo createFromJSON(JSONObject json) {
            return new TTGetAuthorizationStatusInfo(json);
        }

        @Override
        public TTGetAuthorizationStatusInfo[] newArray(int size) {
            return new TTGetAuthorizationStatusInfo[size];
        }
    };

    public TTGetAuthorizationStatusInfo() {
    }

    private TTGetAuthorizationStatusInfo(Parcel in) {
        this.status = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.result = in.readString();
        // readParcelableArray returns a Parcelable[], so copy into the typed array
        Parcelable[] parcelables = in.readParcelableArray(new SingleClassLoader(TTGetAuthorizationStatus.class));
        // A null array written by writeParcelableArray reads back as null, leaving statusInfos
        // null instead of an empty array.
        if (parcelables != null) {
            this.statusInfos = new TTGetAuthorizationStatus[parcelables.length];
            // The copy succeeds because each element was unmarshalled by
            // TTGetAuthorizationStatus.CREATOR; an element of another type would throw
            // ArrayStoreException.
            System.arraycopy(parcelables, 0, this.statusInfos, 0, parcelables.length);
        }
    }

    public TTGetAuthorizationStatusInfo(JSONObject json) {
        readFromJSON(json);
    }

}
