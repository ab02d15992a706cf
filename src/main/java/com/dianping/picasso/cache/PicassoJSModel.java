/*
 * Holds one fetch result handed to FetchJSCallback.onFinished: script text by file name in js,
 * plus data and dataList taken from the response, and it can be passed across processes as a
 * Parcelable.
 */
package com.dianping.picasso.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PicassoJSModel implements Parcelable {
    public String data;
    public String[] dataList;
    public HashMap<String, String> js;

    /**
     * Reads fields in the order writeToParcel writes them: data, dataList, then js; changing one
     * order without the other breaks unparceling.
     */
    protected PicassoJSModel(Parcel in) {
        data = in.readString();
        dataList = in.createStringArray();
        js = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<PicassoJSModel> CREATOR = new Creator<PicassoJSModel>() {
        @Override
        public PicassoJSModel createFromParcel(Parcel in) {
            return new PicassoJSModel(in);
        }

        @Override
        public PicassoJSModel[] newArray(int size) {
            return new PicassoJSModel[size];
        }
    };

    public PicassoJSModel() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeStringArray(dataList);
        dest.writeMap(js);
    }
}
