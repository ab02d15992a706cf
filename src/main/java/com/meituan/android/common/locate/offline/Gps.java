package com.meituan.android.common.locate.offline;

/**
 * One position the offline locator weighs: where (latitude, longitude), how accurate (m), how
 * much it counts (its weight: the source's confidence, or a cluster's rank), when it was seen (s),
 * the largest accuracy its source allows (0: no limit) and its source type (0 Wi-Fi, above 0 a
 * cell kind).
 */
public class Gps {

    private static final double EARTH_RADIUS_M = 6371000;

    private final double lat;
    private final double lon;
    private final int accuracy;
    private final double weight;
    private final long ts;
    private final int accuracyMax;
    private final int type;

    public Gps(double lat, double lon, int accuracy, double weight, long ts, int accuracyMax, int type) {
        this.lat = lat;
        this.lon = lon;
        this.accuracy = accuracy;
        this.weight = weight;
        this.ts = ts;
        this.accuracyMax = accuracyMax;
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public double getWeight() {
        return weight;
    }

    public long getTs() {
        return ts;
    }

    public int getType() {
        return type;
    }

    /** The signal it was seen with: the offline data carries none (0). */
    public int getRssi() {
        return 0;
    }

    /** The place as a key ("lat,lon"). */
    public String getKey() {
        return lat + "," + lon;
    }

    /**
     * Whether both can be the same place: they lie no farther apart than their two accuracies
     * together, each accuracy held to its source's largest.
     */
    public boolean isCompatible(Gps other) {
        return distanceTo(other) <= limited() + other.limited();
    }

    private int limited() {
        return accuracyMax > 0 && accuracy > accuracyMax ? accuracyMax : accuracy;
    }

    private double distanceTo(Gps other) {
        double dLat = Math.toRadians(other.lat - lat);
        double dLon = Math.toRadians(other.lon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(other.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
