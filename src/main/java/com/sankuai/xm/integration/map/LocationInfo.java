/*
 * A Parcelable holder for a place's address text, name, latitude and longitude. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.sankuai.xm.integration.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 地址信息
 */

public class LocationInfo implements Parcelable {
    /**
     * 地址中文
     */
    private String address;
    /**
     * 地址名称
     */
    private String name;
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;

    static {
        com.meituan.android.paladin.b.a("faef0fe9e1f435fc1aa117ee82b30094");
    }

    public LocationInfo() {
    }

    /**
     * The read order must stay address, name, latitude, longitude, matching writeToParcel, or the
     * fields are misassigned.
     */
    protected LocationInfo(Parcel in) {
        address = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Required by Parcelable so that Android can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
