package com.dianping.picasso.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view model a Picasso bundle computes: the JSON its layout function returns (the view tree
 * with its frame). A model with no JSON is the null model: the bundle computed nothing.
 */
public class PicassoModel implements Parcelable {

    public float width;
    public float height;
    private final String json;

    public PicassoModel(String json) {
        JSONObject object = null;
        if (json != null) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.json = object == null ? null : json;
        if (object != null) {
            width = (float) object.optDouble("width", 0);
            height = (float) object.optDouble("height", 0);
        }
    }

    public boolean isNull() {
        return json == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PicassoModel> CREATOR = new Creator<PicassoModel>() {
        @Override
        public PicassoModel createFromParcel(Parcel in) {
            return new PicassoModel(in.readString());
        }

        @Override
        public PicassoModel[] newArray(int size) {
            return new PicassoModel[size];
        }
    };
}
