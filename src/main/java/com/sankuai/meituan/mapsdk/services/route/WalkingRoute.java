package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A walking route, as the map server sends it (its line as "lng,lat;..."); the parcel form carries the fields in this order.
 */
public class WalkingRoute implements Parcelable {
    private String distance;
    private String duration;
    private String polyline;

    public WalkingRoute() {
    }

    protected WalkingRoute(Parcel in) {
        distance = in.readString();
        duration = in.readString();
        polyline = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeString(polyline);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WalkingRoute> CREATOR = new Parcelable.Creator<WalkingRoute>() {
        @Override
        public WalkingRoute createFromParcel(Parcel source) {
            return new WalkingRoute(source);
        }

        @Override
        public WalkingRoute[] newArray(int size) {
            return new WalkingRoute[size];
        }
    };
}
