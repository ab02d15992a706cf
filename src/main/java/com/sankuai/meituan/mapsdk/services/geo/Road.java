/*
 * Holds one road entry of a reverse lookup answer as six strings: name, address, tag, location,
 * direction and distance. ReGeoCodeResult keeps a list of these. The Parcel constructor reads the
 * fields in the same fixed order that writeToParcel writes them, and the static CREATOR uses that
 * constructor to rebuild single instances and arrays.
 */
package com.sankuai.meituan.mapsdk.services.geo;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

class Road implements Parcelable {

    /**
     * 道路名
     */
    private String name;

    /**
     * 道路区划
     */
    private String address;

    /**
     * 所属tag
     */
    private String tag;

    /**
     * 点坐标
     */
    private String location;

    /**
     * 方向
     */
    private String direction;

    /**
     * 距离
     */
    private String distance;

    static {
        b.a("cf1f538b13452ad2487bd832e4934fdd");
    }

    public Road() {
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so an unset field prints as 'null'.
        return "Road{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", tag='" + tag + '\'' +
                ", location='" + location + '\'' +
                ", direction='" + direction + '\'' +
                ", distance='" + distance + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; a field moved on only
        // one side shifts every later value.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.tag);
        dest.writeString(this.location);
        dest.writeString(this.direction);
        dest.writeString(this.distance);
    }

    protected Road(Parcel in) {
        // Mirrors writeToParcel field by field; a null string written there comes back as null.
        this.name = in.readString();
        this.address = in.readString();
        this.tag = in.readString();
        this.location = in.readString();
        this.direction = in.readString();
        this.distance = in.readString();
    }

    /**
     * ReGeoCodeResult's Parcel constructor passes this creator to createTypedArrayList to rebuild
     * the roads list.
     */
    public static final Creator<Road> CREATOR = new Creator<Road>() {
        @Override
        public Road createFromParcel(Parcel source) {
            return new Road(source);
        }

        @Override
        public Road[] newArray(int size) {
            return new Road[size];
        }
    };
}
