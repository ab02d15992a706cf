/*
 * Carries one riding step's five strings through a Parcel: writeToParcel writes instruction, road,
 * distance, duration and polyline in that order, and CREATOR rebuilds the step by reading them
 * back in the same order.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a riding route, as the map server sends it (its line as "lng,lat;..."); the parcel form carries the fields in this order.
 */
public class RidingStep implements Parcelable {
    private String instruction;
    private String road;
    private String distance;
    private String duration;
    private String polyline;

    public RidingStep() {
    }

    /**
     * Must read in the order writeToParcel writes; since every field is a string, a mismatch would
     * silently shift values between fields rather than fail.
     */
    protected RidingStep(Parcel in) {
        instruction = in.readString();
        road = in.readString();
        distance = in.readString();
        duration = in.readString();
        polyline = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each string goes in as written, null included, and comes back unchanged.
        dest.writeString(instruction);
        dest.writeString(road);
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeString(polyline);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no special contents flags.
        return 0;
    }

    public static final Parcelable.Creator<RidingStep> CREATOR = new Parcelable.Creator<RidingStep>() {
        @Override
        public RidingStep createFromParcel(Parcel source) {
            return new RidingStep(source);
        }

        @Override
        public RidingStep[] newArray(int size) {
            // Empty slots of the requested size; the framework fills them.
            return new RidingStep[size];
        }
    };
}
