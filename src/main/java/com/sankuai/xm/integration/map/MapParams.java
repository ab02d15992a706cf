/*
 * Parcelable settings for showing a map: a nested LocationInfo, title and address text, and three
 * display switches. The fields are written and read in one fixed order, and the booleans travel as
 * single bytes.
 */
package com.sankuai.xm.integration.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 地图设置参数
 */

public class MapParams implements Parcelable {
    /**
     * 地址信息
     */
    public LocationInfo location;
    /**
     * title
     */
    public String title;
    /**
     * 详细地址
     */
    public String detailAddress;
    /**
     * 是否显示定位按钮,若true，可以在地图上显示定位按钮，点击此按钮可以回到定位的中心点
     */
    public boolean showMyLocation;
    /**
     * 是否显示定位标志，若true，显示定位的中心点
     */
    public boolean showMarker;
    /**
     * 是否允许缩放
     */
    public boolean enableZoom;

    static {
        com.meituan.android.paladin.b.a("31b9d35aa516c702cb061495c8511e80");
    }

    public MapParams() {
    }

    protected MapParams(Parcel in) {
        // LocationInfo's class loader is passed so the nested Parcelable can be found when it is
        // unparceled.
        location = in.readParcelable(LocationInfo.class.getClassLoader());
        title = in.readString();
        detailAddress = in.readString();
        // Each boolean was written as byte 1 or 0, so any nonzero byte reads back as true.
        showMyLocation = in.readByte() != 0;
        showMarker = in.readByte() != 0;
        enableZoom = in.readByte() != 0;
    }

    public static final Creator<MapParams> CREATOR = new Creator<MapParams>() {
        @Override
        public MapParams createFromParcel(Parcel in) {
            return new MapParams(in);
        }

        @Override
        public MapParams[] newArray(int size) {
            return new MapParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested location goes first and the caller's flags are forwarded, keeping the order
        // that the parcel constructor expects.
        dest.writeParcelable(location, flags);
        dest.writeString(title);
        dest.writeString(detailAddress);
        dest.writeByte((byte) (showMyLocation ? 1 : 0));
        dest.writeByte((byte) (showMarker ? 1 : 0));
        dest.writeByte((byte) (enableZoom ? 1 : 0));
    }
}
