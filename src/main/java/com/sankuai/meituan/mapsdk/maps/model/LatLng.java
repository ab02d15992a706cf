/*
 * Immutable latitude/longitude pair in degrees with value equality and Parcel support.
 * writeToParcel and CREATOR must use the same field order so a round trip restores the same point.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.PaladinResources;

/**
 * 定义地理经度和纬度的值对象，以度为单位。
 */
public class LatLng implements Parcelable {
    static {
        PaladinResources.register("c23a2e8dccbf24a8762499dc2e2c69cd");
    }

    /**
     * 纬度值
     */
    public final double latitude;

    /**
     * 经度值
     */
    public final double longitude;

    /**
     * 使用经纬度构造 {@link LatLng} 对象。
     *
     * @param latitude 纬度值
     * @param longitude 经度值
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LatLng other = (LatLng) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashCode, so equal points hash alike.
        return Double.compare(other.latitude, latitude) == 0 &&
                Double.compare(other.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long latitudeBits = Double.doubleToLongBits(latitude);
        long longitudeBits = Double.doubleToLongBits(longitude);
        // Folds each 64-bit pattern into 32 bits by XOR-ing its two halves, then combines the two
        // results with the usual multiplier of 31.
        int result = (int) (latitudeBits ^ (latitudeBits >>> 32));
        result = 31 * result + (int) (longitudeBits ^ (longitudeBits >>> 32));
        return result;
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            // 经度先于纬度写入
            double lng = source.readDouble();
            // These reads must follow writeToParcel's order; swapping them would silently exchange
            // latitude and longitude.
            double lat = source.readDouble();
            return new LatLng(lat, lng);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors, only two doubles.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }
}
