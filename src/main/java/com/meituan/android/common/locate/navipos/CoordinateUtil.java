/*
 * Coordinate helpers. format renders a latitude/longitude pair as text, and getDistance computes
 * the distance in meters between two points on an ellipsoid with Vincenty's iterative inverse
 * method. Both are static; GnssNoMoveFilter and MotionTypeJudgeFilter call getDistance with (lat,
 * lon) pairs.
 */
package com.meituan.android.common.locate.navipos;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 坐标工具.
 */
public final class CoordinateUtil {
    private CoordinateUtil() {}

    /**
     * 分隔符.
     */
    private static final String DEFAULT_SEPARATOR = ",";
    /**
     * 简单数字格式化.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US);

    static {
        // Allows up to six fraction digits, rounded half up, with trailing zeros dropped. The US
        // locale keeps '.' as the decimal mark, so it does not clash with the comma separator.
        NUMBER_FORMAT.setMaximumFractionDigits(6);
        NUMBER_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Example: (39.9087654, 116.3975) gives "39.908765,116.3975".
     */
    public static String format(final double latitude, final double longitude) {
        StringBuilder sb = new StringBuilder(25);
        sb.append(NUMBER_FORMAT.format(latitude)).append(DEFAULT_SEPARATOR)
                .append(NUMBER_FORMAT.format(longitude));
        return sb.toString();
    }

    /**
     * 椭球面两点距离(Vincenty迭代),单位米.
     */
    public static double getDistance(final double lat_a, final double lng_x, final double lat_b, final double lng_y) {
        // 0.017453292519943295 is π/180, so every angle is converted from degrees to radians.
        // lambda starts as the plain longitude difference, and lonDiff keeps that starting value
        // for every pass.
        double lambda = 0.017453292519943295 * lng_y - lng_x * 0.017453292519943295;
        // Reduced latitudes: the tangent of each latitude is scaled by the same constant before
        // atan is applied.
        double u1 = Math.atan(Math.tan(lat_a * 0.017453292519943295) * 0.996647189328169);
        double u2 = Math.atan(0.996647189328169 * Math.tan(lat_b * 0.017453292519943295));
        double cosU1 = Math.cos(u1);
        double cosU2 = Math.cos(u2);
        double sinU1 = Math.sin(u1);
        double sinU2 = Math.sin(u2);
        double cosU1CosU2 = cosU1 * cosU2;
        double sinU1SinU2 = sinU1 * sinU2;
        double lonDiff = lambda;
        int iter = 0;
        double sigma = 0.0;
        double deltaSigma = 0.0;
        double coefA = 0.0;
        // Runs at most 20 passes. If the relative change never drops below 1e-12, the values from
        // the last pass are used as they are.
        while (iter < 20) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double t1 = cosU2 * sinLambda;
            double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSigma = Math.sqrt(t1 * t1 + t2 * t2);
            double cosSigma = sinU1SinU2 + cosLambda * cosU1CosU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha;
            // Coincident points give sinSigma 0. Forcing sinAlpha to 0 avoids a division by zero,
            // and with lambda 0 the cosSigma is 1, so sigma and deltaSigma are both 0 and the
            // result is 0.
            if (sinSigma == 0.0) {
                sinAlpha = 0.0;
            } else {
                sinAlpha = sinLambda * cosU1CosU2 / sinSigma;
            }
            double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            double cos2SigmaM;
            // cosSqAlpha is 0 only when sinAlpha is ±1; cos2SigmaM is then set to 0 instead of
            // dividing by zero.
            if (cosSqAlpha == 0.0) {
                cos2SigmaM = 0.0;
            } else {
                cos2SigmaM = cosSigma - sinU1SinU2 * 2.0 / cosSqAlpha;
            }
            double uSquared = 0.006739496756586903 * cosSqAlpha;
            coefA = uSquared / 16384.0 * (((320.0 - 175.0 * uSquared) * uSquared + -768.0) * uSquared + 4096.0) + 1.0;
            double coefB = uSquared / 1024.0 * (uSquared * ((74.0 - 47.0 * uSquared) * uSquared + -128.0) + 256.0);
            double coefC = 0.00020955066698943685 * cosSqAlpha * ((4.0 - cosSqAlpha * 3.0) * 0.0033528106718309896 + 4.0);
            double cos2SigmaMSq = cos2SigmaM * cos2SigmaM;
            deltaSigma = coefB * sinSigma * (cos2SigmaM + coefB / 4.0
                    * ((cos2SigmaMSq * 2.0 + -1.0) * cosSigma
                    - coefB / 6.0 * cos2SigmaM * (sinSigma * 4.0 * sinSigma + -3.0) * (cos2SigmaMSq * 4.0 + -3.0)));
            // This is the next longitude estimate. The loop stops when it changes by less than
            // 1e-12 relative to itself.
            double newLambda = lonDiff + (1.0 - coefC) * 0.0033528106718309896 * sinAlpha
                    * (sinSigma * coefC * (cos2SigmaM + coefC * cosSigma * (2.0 * cos2SigmaM * cos2SigmaM + -1.0)) + sigma);
            if (Math.abs((newLambda - lambda) / newLambda) < 1e-12) {
                break;
            }
            iter++;
            lambda = newLambda;
        }
        // The (float) cast rounds the distance to single precision before it is returned as a
        // double.
        return (float) (6.3567523142E06 * coefA * (sigma - deltaSigma));
    }
}
