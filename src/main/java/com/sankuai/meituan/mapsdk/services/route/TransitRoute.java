/*
 * Carries a transit route's distance, duration, cost and polyline strings through a Parcel:
 * writeToParcel writes them in that order and CREATOR rebuilds the route by reading them back in
 * the same order.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A public-transport route, as the map server sends it (its line as "lng,lat;..."); the parcel form carries the fields in this order.
 */
public class TransitRoute implements Parcelable {
    private String distance;
    private String duration;
    private String cost;
    private String polyline;

    public TransitRoute() {
    }

    /**
     * Reads in writeToParcel's order; all four are strings, so swapping cost and duration would go
     * unnoticed rather than throw.
     */
    protected TransitRoute(Parcel in) {
        distance = in.readString();
        duration = in.readString();
        cost = in.readString();
        polyline = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and read back as null.
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeString(cost);
        dest.writeString(polyline);
    }

    @Override
    public int describeContents() {
        // 0: nothing here holds a file descriptor.
        return 0;
    }

    public static final Parcelable.Creator<TransitRoute> CREATOR = new Parcelable.Creator<TransitRoute>() {
        @Override
        public TransitRoute createFromParcel(Parcel source) {
            return new TransitRoute(source);
        }

        @Override
        public TransitRoute[] newArray(int size) {
            // New array of nulls of the requested size.
            return new TransitRoute[size];
        }
    };
}
