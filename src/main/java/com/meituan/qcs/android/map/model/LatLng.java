package com.meituan.qcs.android.map.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pair of latitude and longitude, stored as degrees.
 */
public class LatLng implements Parcelable {

    /**
     * Latitude, in degrees.
     */
    public final double latitude;

    /**
     * Longitude, in degrees.
     */
    public final double longitude;

    static {
        com.meituan.android.paladin.b.a("3bdeea632737f8fadac4d80763dc117f");
    }

    /**
     * Constructs a LatLng with the given latitude and longitude, measured in degrees.
     *
     * @param latitude  Latitude, in degrees.
     * @param longitude Longitude, in degrees.
     */
    public LatLng(double latitude, double longitude) {
        // Values are stored as given; use isValid() to check the ranges.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    /**
     * Points compare equal when less than 1 meter apart on the WGS84 ellipsoid, so a point 0.5 m
     * away equals this one. getClass() is compared, so a subclass instance never equals a plain
     * LatLng.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LatLng that = (LatLng) o;

        // two points closer than one meter are equal
        float[] distance = new float[1];
        Location.distanceBetween(that.latitude, that.longitude, latitude, longitude, distance);

        return distance[0] < 1.0f;
    }

    @Override
    public int hashCode() {
        // equals() treats points closer than one meter as equal, which no coordinate grid can
        // follow, so every point shares one hash code to stay consistent with it.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Latitude is written first, then longitude; readFromParcel must read them in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        public LatLng createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
     
        private LatLng readFromParcel(Parcel in) {
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            return new LatLng(latitude, longitude);
        }
    };

    /**
     * Determines whether this latitude/longitude value is a valid latitude/longitude pair.
     * latitude and longitude cannot be NaN, the lat value must be in the range [-90, 90],
     * longitude value must be in the range [-180, 180].
     *
     * @return {@code true} if valid, otherwise return {@code false}.
     */
    public boolean isValid() {
        // Infinite values are rejected as well. The bounds themselves (-90, 90, -180, 180) count
        // as valid.
        return !(longitude < -180.0 ||
                longitude > 180.0 ||
                Double.isNaN(longitude) ||
                Double.isInfinite(longitude) ||
                latitude < -90.0 ||
                latitude > 90.0 ||
                Double.isNaN(latitude) ||
                Double.isInfinite(latitude));
    }
}
