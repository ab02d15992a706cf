package com.sankuai.meituan.mapsdk.services.poi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One place of a POI search or reverse-geocode result, as the map server sends it (the point as "lng,lat"); the parcel form carries the fields in this order.
 */
public class POI implements Parcelable {
    private String id;
    private String name;
    private String address;
    private String location;
    private String type;
    private String distance;

    public POI() {
    }

    protected POI(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        location = in.readString();
        type = in.readString();
        distance = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeString(type);
        dest.writeString(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
        @Override
        public POI createFromParcel(Parcel source) {
            return new POI(source);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };
}
