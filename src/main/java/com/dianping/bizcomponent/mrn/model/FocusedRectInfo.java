/*
 * Holds a focus rectangle's position and size as doubles and makes it Parcelable; writeToParcel
 * and the Parcel constructor must use the same x, y, w, h order, or values land in the wrong
 * fields.
 */
package com.dianping.bizcomponent.mrn.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

/**
 * @Description 聚焦框的信息
 */
public class FocusedRectInfo implements Parcelable {

    static {
        b.a("c931abddf9568d9caac72a1eda46ad1b");
    }

    /**
     * Every field starts at -1 until it is assigned.
     */
    public double rectX = -1d; //聚焦框左top x 坐标
    public double rectY = -1d; //聚焦框左top y 坐标
    public double rectW = -1d; //聚焦框宽度
    public double rectH = -1d; //聚焦框高度

    public FocusedRectInfo() {
    }

    protected FocusedRectInfo(Parcel in) {
        rectX = in.readDouble();
        rectY = in.readDouble();
        rectW = in.readDouble();
        rectH = in.readDouble();
    }

    public static final Creator<FocusedRectInfo> CREATOR = new Creator<FocusedRectInfo>() {
        @Override
        public FocusedRectInfo createFromParcel(Parcel in) {
            return new FocusedRectInfo(in);
        }

        @Override
        public FocusedRectInfo[] newArray(int size) {
            return new FocusedRectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(rectX);
        dest.writeDouble(rectY);
        dest.writeDouble(rectW);
        dest.writeDouble(rectH);
    }
}
