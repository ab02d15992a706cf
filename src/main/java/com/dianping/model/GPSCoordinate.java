package com.dianping.model;

import java.util.Locale;

/**
 * A coordinate the device reported: latitude and longitude in degrees, accuracy in metres, the
 * time it was taken and the provider that gave it.
 */
public class GPSCoordinate {

    private final double latitude;
    private final double longitude;
    private final int accuracy;
    private final long time;
    private final String source;

    public GPSCoordinate(double latitude, double longitude, int accuracy, long time, String source) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.source = source;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    public int accuracy() {
        return accuracy;
    }

    public long time() {
        return time;
    }

    public String source() {
        return source;
    }

    /** The latitude with six decimals, as URLs carry it. */
    public String latitudeString() {
        return String.format(Locale.US, "%.6f", latitude);
    }

    public String longitudeString() {
        return String.format(Locale.US, "%.6f", longitude);
    }
}
