/*
 * Models a latitude/longitude rectangle whose longitude range may cross the 180th meridian, which
 * shows as a southwest longitude greater than the northeast one. The constructor, build and
 * including all create bounds through that constructor. The constructor feeds both corners to a
 * Builder, so latitudes come out ordered and longitude takes the shorter span between the two
 * corners. contains, intersect and getCenter each treat the wrapped case separately.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

/**
 * 表示南西和北东带有经度和纬度的对象边界的定义。
 */
public class LatLngBounds {
    /**
     * 南西经纬度值
     */
    public final LatLng southwest;

    /**
     * 北东经纬度值
     */
    public final LatLng northeast;

    static {
        PaladinResources.register("cf79b34afc6e119e5ce87da1d03616f6");
    }

    /**
     * 获取边界对象生成器。
     *
     * @return 返回边界对象生成器
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 创建由南西和北东角点给出的 {@link LatLngBounds}。
     *
     * @param southwest 南西角点的工艺LatLng值
     * @param northeast 北东角点的工艺LatLng值
     */
    public LatLngBounds(@NonNull LatLng southwest, @NonNull LatLng northeast) {
        // Example: corners (10, -170) and (20, 170) become southwest (10, 170) and northeast (20,
        // -170), because moving the west edge to 170 adds 20 degrees against 340 for the east
        // edge.
        Builder builder = new Builder();
        builder.include(southwest).include(northeast);
        this.southwest = new LatLng(builder.minLatitude, builder.westLongitude);
        this.northeast = new LatLng(builder.maxLatitude, builder.eastLongitude);
    }

    /**
     * 检查此边界是否包含指定的坐标。
     *
     * @param point 传入的坐标
     * @return 是否包含
     */
    public boolean contains(@NonNull LatLng point) {
        return containsLatitude(point.latitude) && containsLongitude(point.longitude);
    }

    /**
     * 检查此边界是否包含指定的边界。如果指定的边界为 null，则返回 false。
     *
     * @param bounds 传入的边界对象
     * @return 是否包含
     */
    public boolean contains(LatLngBounds bounds) {
        return bounds != null && (contains(bounds.southwest) && contains(bounds.northeast));
    }

    /**
     * 如果此边界与指定的边界相交，则返回 true。
     *
     * @param other 边界
     * @return 返回是否相交
     */
    public boolean intersects(LatLngBounds other) {
        return other != null && (intersect(other) || other.intersect(this));
    }

    /**
     * 如果此边界与指定的边界相交，则返回 true。
     *
     * @param other 边界
     * @return 返回是否相交
     */
    public boolean intersect(LatLngBounds other) {
        if (other == null || other.northeast == null || other.southwest == null
                || northeast == null || southwest == null) {
            return false;
        }
        // 中心距离（两倍）小于两边跨度之和时相交
        double lngSpan = northeast.longitude - southwest.longitude;
        double otherLngSpan = other.northeast.longitude - other.southwest.longitude;
        // A negative span means the range crosses the 180th meridian, so adding 360 gives its
        // width: 170 to -170 gives -340 + 360 = 20.
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        if (otherLngSpan < 0) {
            otherLngSpan += 360;
        }
        // Twice the gap between the longitude centers; for example, 0..10 against 5..15 gives 10 +
        // 10 - 0 - 10 = 10.
        double dLngCenter = 2 * other.southwest.longitude + otherLngSpan - 2 * southwest.longitude - lngSpan;
        // Wraps the doubled gap into [-360, 360) so that centers on either side of the meridian
        // compare by their shorter distance; 10 stays 10.
        dLngCenter = ((dLngCenter % 720) + 1080) % 720 - 360;
        double dLng = lngSpan + otherLngSpan;
        double dLatCenter = other.northeast.latitude + other.southwest.latitude - northeast.latitude - southwest.latitude;
        double dLat = northeast.latitude - southwest.latitude + other.northeast.latitude - other.southwest.latitude;
        // The strict tests mean ranges that only share an edge do not intersect: 0..10 against
        // 5..15 on both axes gives 10 < 20, but against 10..20 it gives 20, which is not less than
        // 20.
        return Math.abs(dLngCenter) < dLng && Math.abs(dLatCenter) < dLat;
    }

    /**
     * 返回最小的外界，它包括此和指定的LatLng
     *
     * @param point 必须包括的 LatLng
     * @return 包含此边界和指定的LatLng的外界
     */
    public LatLngBounds including(LatLng point) {
        double minLat = Math.min(southwest.latitude, point.latitude);
        double maxLat = Math.max(northeast.latitude, point.latitude);

        double minLng = southwest.longitude;
        double maxLng = northeast.longitude;
        double lng = point.longitude;
        if (!containsLongitude(lng)) {
            // A point outside the range is reached by moving whichever edge adds fewer degrees:
            // (west - lng) mod 360 for the west edge, or (lng - east) mod 360 for the east edge.
            // On a tie the east edge moves.
            if (eastwardDistance(minLng, lng) < westwardDistance(maxLng, lng)) {
                minLng = lng;
            } else {
                maxLng = lng;
            }
        }

        return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
    }

    private boolean containsLatitude(double lat) {
        return southwest.latitude <= lat && lat <= northeast.latitude;
    }

    private boolean containsLongitude(double lng) {
        // A wrapped range is two pieces, southwest up to 180 and -180 up to northeast, so either
        // test is enough; 170..-170 holds 175 and -175 but not 0.
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= lng && lng <= northeast.longitude;
        }
        return southwest.longitude <= lng || lng <= northeast.longitude;
    }

    /**
     * 获取此矩形边界的中心
     *
     * @return 此矩形边界的中心
     */
    public LatLng getCenter() {
        double lng = (southwest.longitude + northeast.longitude) / 2;
        // For a wrapped range the plain average lies on the opposite side, so it is turned 180
        // degrees, subtracting when positive to stay within -180..180: 160 and -170 average -5,
        // giving 175.
        if (southwest.longitude > northeast.longitude) {
            lng += lng > 0 ? -180 : 180;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }

    private static double westwardDistance(double lng1, double lng2) {
        // Gives (lng2 - lng1) mod 360, the degrees added when the east edge lng1 moves out to
        // lng2.
        return (lng2 - lng1 + 360) % 360;
    }

    private static double eastwardDistance(double lng1, double lng2) {
        // Gives (lng1 - lng2) mod 360, the degrees added when the west edge lng1 moves out to
        // lng2.
        return (lng1 - lng2 + 360) % 360;
    }

    @Override
    public String toString() {
        if (southwest != null && northeast != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(southwest);
            builder.append(",");
            builder.append(northeast);
            return builder.toString();
        }

        return null;
    }

    /**
     * 为LatLngBounds创建正确的对象的生成器。初始化构建器，使临时边界不包含可见点。
     */
    public static final class Builder {
        /**
         * The infinite starting values let the first include set both latitude limits. The NaN
         * longitudes mark that no point has been added yet, and calling build before any include
         * passes these values on unchanged.
         */
        private double minLatitude = Double.POSITIVE_INFINITY;
        private double maxLatitude = Double.NEGATIVE_INFINITY;

        private double westLongitude = Double.NaN;
        private double eastLongitude = Double.NaN;


        /**
         * 将指定的地点添加到边界，以根据需要展示点。
         *
         * @param point 必须包括的坐标
         * @return 用于链接调用的构建器
         */
        public final Builder include(LatLng point) {
            minLatitude = Math.min(minLatitude, point.latitude);
            maxLatitude = Math.max(maxLatitude, point.latitude);

            double longitude = point.longitude;
            // The first point starts a zero-width range at its own longitude.
            if (Double.isNaN(westLongitude)) {
                westLongitude = longitude;
                eastLongitude = longitude;
            } else if (!containsLongitude(longitude)) {
                if (eastwardDistance(westLongitude, longitude) < westwardDistance(eastLongitude, longitude)) {
                    westLongitude = longitude;
                } else {
                    eastLongitude = longitude;
                }
            }
            return this;
        }

        private boolean containsLongitude(double lng) {
            if (westLongitude <= eastLongitude) {
                return westLongitude <= lng && lng <= eastLongitude;
            }
            return westLongitude <= lng || lng <= eastLongitude;
        }

        /**
         * 创建一个新的 {@link LatLngBounds} 与构建器中的点构成。
         *
         * @return 经纬度边界对象
         */
        public final LatLngBounds build() {
            return new LatLngBounds(new LatLng(minLatitude, westLongitude),
                    new LatLng(maxLatitude, eastLongitude));
        }
    }
}
