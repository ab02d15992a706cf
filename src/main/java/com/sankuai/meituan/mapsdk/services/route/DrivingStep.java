/*
 * Carries one driving step's five strings and moves them through a Parcel: writeToParcel writes
 * them and CREATOR rebuilds a step with the Parcel constructor. Parcel values have no names, so
 * both sides must keep the same field order.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a driving route, as the map server sends it (its line as "lng,lat;..."); the parcel form carries the fields in this order.
 */
public class DrivingStep implements Parcelable {
    private String instruction;
    private String road;
    private String distance;
    private String duration;
    private String polyline;

    public DrivingStep() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; as all five fields are strings, swapping
     * two reads would put the road into distance, say, with no error raised.
     */
    protected DrivingStep(Parcel in) {
        instruction = in.readString();
        road = in.readString();
        distance = in.readString();
        duration = in.readString();
        polyline = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings and read back as null.
        dest.writeString(instruction);
        dest.writeString(road);
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeString(polyline);
    }

    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<DrivingStep> CREATOR = new Parcelable.Creator<DrivingStep>() {
        @Override
        public DrivingStep createFromParcel(Parcel source) {
            return new DrivingStep(source);
        }

        @Override
        public DrivingStep[] newArray(int size) {
            // Returns an array of nulls of the given size, for the Parcel framework to fill.
            return new DrivingStep[size];
        }
    };
}
