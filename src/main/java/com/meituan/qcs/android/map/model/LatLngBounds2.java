package com.meituan.qcs.android.map.model;

import android.support.annotation.NonNull;

/**
 * store the border of a geographical region.
 */
public class LatLngBounds2 {
    /**
     * The lower left corner of the region.
     */
    public final LatLng southwest;

    /**
     * The upper right corner of the region.
     */
    public final LatLng northeast;

    static {
        com.meituan.android.paladin.b.a("b1d7c02935c4b89c2bfdeb4e23ec6511");
    }

    /**
     * The corners are passed through the Builder. A reversed latitude pair is therefore swapped.
     * Longitudes take the shorter way round, e.g. (10, 170) and (20, -170) give west 170, east
     * -170, a 20° span across the antimeridian.
     */
    public LatLngBounds2(@NonNull LatLng southwest, @NonNull LatLng northeast) {
        // Normalize the corners through a builder.
        Builder builder = new Builder().include(southwest).include(northeast);
        this.southwest = new LatLng(builder.minLat, builder.westLng);
        this.northeast = new LatLng(builder.maxLat, builder.eastLng);
    }

    @Override
    public String toString() {
        return "LatLngBounds{" + "southwest:" +
                (this.southwest != null ? "La" + this.southwest.latitude + ",Lng" + this.southwest.longitude : "")
                + " || " +
                "northeast:" +
                (this.northeast != null ? "La" + this.northeast.latitude + ",Lng" + this.northeast.longitude : "")
                + "}";
    }

    public boolean isValid() {
        if (southwest == null || !southwest.isValid()) {
            return false;
        }
        return northeast != null && northeast.isValid();
    }

    /**
     * Builder is used to build up a rectangular region progressively.
     */
    public static final class Builder {
        /**
         * Latitude limits start at the opposite infinities so the first include() sets both. NaN
         * longitudes mark that no point has been added yet.
         */
        public double minLat = Double.POSITIVE_INFINITY;
        public double maxLat = Double.NEGATIVE_INFINITY;
        public double westLng = Double.NaN;
        public double eastLng = Double.NaN;

        /**
         * Adds a point to this region such that the region will be a bounding box to the previous
         * region and the point provided.
         *
         * @param point Point to be added to the border.
         * @return Returns itself to allow for chaining.
         */
        public final Builder include(LatLng point) {
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(westLng)) {
                westLng = lng;
            } else {
                if (this.containsLongitude(lng)) {
                    return this;
                }
                double e1 = getEastwardSpan(westLng, lng);
                double e2 = getWestwardSpan(eastLng, lng);
                if (e1 < e2) {
                    westLng = lng;
                    return this;
                }
            }
            eastLng = lng;
            return this;
        }

        /**
         * When west > east, the span wraps across ±180, so the test becomes an "or".
         */
        private boolean containsLongitude(double lng) {
            if (westLng <= eastLng) {
                return westLng <= lng && lng <= eastLng;
            } else {
                return westLng <= lng || lng <= eastLng;
            }
        }

        /**
         * Returns a new LatLngBounds using the Builder's current State.
         */
        public final LatLngBounds2 build() {
            return new LatLngBounds2(new LatLng(minLat, westLng),
                    new LatLng(maxLat, eastLng));
        }
    }

    /**
     * Both spans fall in [0, 360); e.g. from 170 to -170 gives 340 here and 20 from the westward
     * helper.
     */
    private static double getEastwardSpan(double fromLng, double toLng) {
        return (fromLng - toLng + 360) % 360;
    }

    private static  double getWestwardSpan(double fromLng, double toLng) {
        return (toLng - fromLng + 360) % 360;
    }
}
