package com.meituan.android.common.locate.offline;

/**
 * A geohash cell: the rectangle of the earth that a base-32 geohash names (longitude and latitude
 * bits interleaved, longitude first, five bits a character). The offline data is kept per cell.
 */
public class Geohash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final String hash;
    private final double minLat;
    private final double maxLat;
    private final double minLon;
    private final double maxLon;

    private Geohash(String hash, double minLat, double maxLat, double minLon, double maxLon) {
        this.hash = hash;
        this.minLat = minLat;
        this.maxLat = maxLat;
        this.minLon = minLon;
        this.maxLon = maxLon;
    }

    /** The cell of the given number of characters that holds the point. */
    public static Geohash from(double lat, double lon, int characters) {
        double[] latRange = {-90, 90};
        double[] lonRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < characters) {
            double[] range = even ? lonRange : latRange;
            double value = even ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return new Geohash(hash.toString(), latRange[0], latRange[1], lonRange[0], lonRange[1]);
    }

    /** The cell a geohash names. */
    public static Geohash from(String hash) {
        double[] latRange = {-90, 90};
        double[] lonRange = {-180, 180};
        boolean even = true;
        for (int i = 0; i < hash.length(); i++) {
            int value = BASE32.indexOf(Character.toLowerCase(hash.charAt(i)));
            if (value < 0) {
                throw new IllegalArgumentException("not a geohash: " + hash);
            }
            for (int mask = 16; mask > 0; mask >>= 1) {
                double[] range = even ? lonRange : latRange;
                double mid = (range[0] + range[1]) / 2;
                if ((value & mask) != 0) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new Geohash(hash.toLowerCase(), latRange[0], latRange[1], lonRange[0], lonRange[1]);
    }

    public String toBase32String() {
        return hash;
    }

    public Coordinate getCenter() {
        return new Coordinate((minLat + maxLat) / 2, (minLon + maxLon) / 2);
    }

    /** The eight cells of the same size around this one: N, NE, E, SE, S, SW, W, NW. */
    public Geohash[] getAdjacent() {
        double dLat = maxLat - minLat;
        double dLon = maxLon - minLon;
        Coordinate c = getCenter();
        int[][] steps = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        Geohash[] around = new Geohash[steps.length];
        for (int i = 0; i < steps.length; i++) {
            double lat = c.getLatitude() + steps[i][0] * dLat;
            double lon = c.getLongitude() + steps[i][1] * dLon;
            // across the date line the cells go on from the other side
            if (lon > 180) {
                lon -= 360;
            } else if (lon < -180) {
                lon += 360;
            }
            lat = Math.max(-90 + dLat / 2, Math.min(90 - dLat / 2, lat));
            around[i] = from(lat, lon, hash.length());
        }
        return around;
    }
}
