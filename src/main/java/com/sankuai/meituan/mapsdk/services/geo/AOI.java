/*
 * Holds one aoi entry of a reverse lookup answer as six strings: name, address, tag, location,
 * direction and distance. ReGeoCodeResult keeps a list of these. writeToParcel and the Parcel
 * constructor move the six fields in one fixed order, and the static CREATOR uses that constructor
 * to rebuild single instances and arrays.
 */
package com.sankuai.meituan.mapsdk.services.geo;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

class AOI implements Parcelable {

    /**
     * aoi名称
     */
    private String name;

    /**
     * aoi地址
     */
    private String address;

    /**
     * aoi所属tag
     */
    private String tag;

    /**
     * aoi点坐标
     */
    private String location;

    /**
     * 方位
     */
    private String direction;

    /**
     * 距离
     */
    private String distance;

    static {
        b.a("177aa0b8657dba252ee9d548f5239ed4");
    }

    public AOI() {
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so an unset field prints as 'null'.
        return "AOI{" +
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
        // The write order must match the read order in the Parcel constructor; moving or adding a
        // field on only one side shifts every later value.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.tag);
        dest.writeString(this.location);
        dest.writeString(this.direction);
        dest.writeString(this.distance);
    }

    protected AOI(Parcel in) {
        // Reads the fields back in the order writeToParcel wrote them; a null string written there
        // comes back as null.
        this.name = in.readString();
        this.address = in.readString();
        this.tag = in.readString();
        this.location = in.readString();
        this.direction = in.readString();
        this.distance = in.readString();
    }

    /**
     * Parcelable needs this static field to rebuild objects; ReGeoCodeResult passes it to
     * createTypedArrayList to read its aois list.
     */
    public static final Parcelable.Creator<AOI> CREATOR = new Parcelable.Creator<AOI>() {
        @Override
        public AOI createFromParcel(Parcel source) {
            return new AOI(source);
        }

        @Override
        public AOI[] newArray(int size) {
            return new AOI[size];
        }
    };
}
