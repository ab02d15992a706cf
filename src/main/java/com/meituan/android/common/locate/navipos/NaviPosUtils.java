/*
 * Static helpers for navigation positioning on lat/lon points: the bearing from one point to
 * another, the signed gap between two bearings, the mean center and radius of a group of
 * stationary fixes, coordinate range checks, and two least-squares line fits. getNoMoveFeature
 * packs a group's center and radius into a NoMovePointFeature, and centerR later measures the
 * spread of those centers. Bearings run clockwise from north in [0, 360); calAziOfPoints brings
 * its result into that range through regulateAzi. No state is kept between calls.
 */
package com.meituan.android.common.locate.navipos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 定位坐标纠偏工具类
 *
 */
public final class NaviPosUtils {

    /**
     * Wraps a raw difference beyond ±180 back into range using the sign of the difference. Example: azi1 =
     * 350, azi2 = 10 gives 340, then 340 - 360 = -20.
     */
    public static final double calAziDiff(double azi1, double azi2) {
        // Two bearings in [0, 360) differ by less than 360, so a single wrap of 360 always lands
        // the result in [-180, 180].
        double naviAziDiff = azi1 - azi2;
        if (Math.abs(naviAziDiff) > 180) {
            naviAziDiff = naviAziDiff - (Math.signum(naviAziDiff) * 360);
        }
        return naviAziDiff;
    }

    /**
     * 计算两点的连线方向角，正北为0度，顺时针从0-360增长
     *
     * @param pointA
     * @param pointB
     * @return double
     */
    public static final double calAziOfPoints(LocationInfo pointA, LocationInfo pointB) {
        // Stays 0 for identical points and at the poles.
        double azi = 0.0;
        // cos(latA) shrinks a longitude step to its ground length at A's latitude, which treats
        // the short span between the points as flat.
        double cosLat = Math.cos(Math.toRadians(pointA.getLat()));
        if (cosLat > 0.0000001 || cosLat < -0.0000001) {// 纬度不是90度或-90度
            if (pointB.getLon().compareTo(pointA.getLon()) == 0) {
                // 经度相等
                switch (pointB.getLat().compareTo(pointA.getLat())) {
                    case 1:// 经度相等，B的纬度大于A，正北
                        azi = 0;
                        break;
                    case -1:// 经度相等，B的纬度小于A，正南
                        azi = 180;
                        break;
                    case 0:// 两点相等
                    default:
                        break;
                }
            } else {// 经度不相等
                // atan2(east, north) measures from north toward east. Example: A=(0,0) and
                // B=(-1,-1) at the equator give atan2(-1,-1) = -135°, which regulateAzi turns into
                // 225°.
                azi = Math.atan2((pointB.getLon() - pointA.getLon()) * cosLat, pointB.getLat() - pointA.getLat());
                azi = Math.toDegrees(azi);
            }
        }
        azi = regulateAzi(azi);
        return azi;
    }

    /**
     * get the approximate center R of some cluseter points' centers
     *
     * @param pointLst
     * @return double
     */
    public static final double centerR(List<LocationInfo> pointLst) {
        // Averages the cluster centers by adding each one divided by the count, then returns the
        // largest distance from any center to that mean. An empty list leaves lstDistance empty,
        // so get(-1) throws IndexOutOfBoundsException.
        double meanLat = 0;
        double meanLon = 0;
        List<Double> lstDistance = new ArrayList<Double>();
        for (int i = 0; i < pointLst.size(); i++) {
            meanLat = meanLat + (pointLst.get(i).getNoMovePointFeature().getNoMovePointCenterLat() / pointLst.size());
            meanLon = meanLon + (pointLst.get(i).getNoMovePointFeature().getNoMovePointCenterLon() / pointLst.size());
        }
        for (int i = 0; i < pointLst.size(); i++) {
            lstDistance.add(CoordinateUtil.getDistance(pointLst.get(i).getNoMovePointFeature().getNoMovePointCenterLat(), pointLst.get(i)
                    .getNoMovePointFeature().getNoMovePointCenterLon(), meanLat, meanLon));
        }
        Collections.sort(lstDistance);
        return lstDistance.get(lstDistance.size() - 1);
    }

    /**
     * 获取非移动点集合平均经纬度以及半径
     *
     * @param propulsiveGpsHis
     * @return NoMovePointFeature 将后续计算需要用到的属性全部放入到这个特征类里
     */
    public static final NoMovePointFeature getNoMoveFeature(List<LocationInfo> propulsiveGpsHis) {
        // Uses the same mean-then-farthest scheme as centerR, but over the fixes' own coordinates.
        // Example: two fixes at latitudes 10 and 12 with equal longitude average to 11, and the
        // radius is CoordinateUtil's distance from either fix to latitude 11.
        double meanLat = 0;
        double meanLon = 0;

        for (int i = 0; i < propulsiveGpsHis.size(); i++) {
            meanLat = meanLat + (propulsiveGpsHis.get(i).getLat() / propulsiveGpsHis.size());
            meanLon = meanLon + (propulsiveGpsHis.get(i).getLon() / propulsiveGpsHis.size());
        }

        List<Double> lstDistance = new ArrayList<Double>();
        for (int i = 0; i < propulsiveGpsHis.size(); i++) {
            lstDistance.add(CoordinateUtil.getDistance(propulsiveGpsHis.get(i).getLat(), propulsiveGpsHis.get(i).getLon(), meanLat, meanLon));
        }
        Collections.sort(lstDistance);
        double radius = lstDistance.get(lstDistance.size() - 1);

        return new NoMovePointFeature(meanLat, meanLon, propulsiveGpsHis.size(), radius);
    }

    /**
     * 判断纬度是否合理
     */
    public static boolean isLatReasonable(double lat) {
        // Only [-90, 90] passes, and exactly 0 is rejected. NaN also fails, because Double.compare
        // orders it above 90.
        return Double.compare(lat, 90) <= 0 && Double.compare(lat, -90) >= 0 && Double.compare(lat, 0) != 0;
    }

    /**
     * 判断经度是否合理
     */
    public static boolean isLonReasonable(double lon) {
        // Same rule on [-180, 180]: exactly 0 and NaN are rejected.
        return Double.compare(lon, 180) <= 0 && Double.compare(lon, -180) >= 0 && Double.compare(lon, 0) != 0;
    }

    /**
     * 用除最后一个点以外的点直接线性拟合,返回拟合终点、斜率、截距以及终点与拟合值的偏差
     *
     * @param xlst
     * @param ylst
     * @return FitLineParameter
     */
    public static final FitLineParameter lineFit(List<Double> xlst, List<Double> ylst) {
        // The last point is held out of the fit, so at least two points must remain. Null lists,
        // unequal lengths or fewer than three points yield null.
        if (xlst == null || ylst == null || xlst.size() != ylst.size() || xlst.size() <= 2) {
            return null;
        }
        double xi = 0;
        double meanX = 0;
        double multiX2 = 0;
        double multiXiYi = 0;
        double multiY = 0;
        int n = xlst.size();
        for (int i = 0; i < xlst.size() - 1; i++) {
            // x is offset from the first x. This keeps the sums small without changing the slope,
            // but the intercept and fitY are on the shifted axis.
            xi = xlst.get(i) - xlst.get(0);
            multiY += ylst.get(i) / (n - 1);
            multiXiYi += xi * ylst.get(i);
            multiX2 += Math.pow(xi, 2);
            meanX += xi / (n - 1);
        }
        // Least-squares slope over the first n-1 points. Example: x = 0,1,2 and y = 0,1,5 fit
        // (0,0) and (1,1) to slope 1 and intercept 0, so fitY at x = 2 is 2 and the deviation from
        // the held-out 5 is 3.
        double slope = (multiXiYi - (n - 1) * meanX * multiY) / (multiX2 - (n - 1) * Math.pow(meanX, 2));
        double intecpt = multiY - meanX * slope;
        double fitY = (xlst.get(n - 1) - xlst.get(0)) * slope + intecpt;
        // xi is reused here to hold the absolute deviation of the last point from the fit.
        xi = Math.abs(fitY - ylst.get(n - 1));
        return new FitLineParameter(fitY, slope, intecpt, 0, xi);
    }

    /**
     * 重置方向角到0°-360°
     *
     * @param azi
     * @return double
     */
    public static final double regulateAzi(Double azi) {
        if (azi == Double.NaN) {
            return Double.NaN;
        }
        // Each pass steps 360 toward the range until the value lands in [0, 360). For example, -20
        // becomes 340, and 725 becomes 365 and then 5.
        while (azi < 0 || azi >= 360) {
            azi = azi - Math.signum(azi) * 360;
        }
        return azi;
    }

    /**
     * 通过最小二乘法拟合的直线计算线路的纠偏系数
     *
     * @param xlst
     * @param ylst
     * @return double
     */
    public static final double slopeCalculation(List<Double> xlst, List<Double> ylst) {
        double slope;//方向斜率
        double xi = 0, meanX = 0, meanY = 0, multiX2 = 0, multiXiYi = 0;
        int n = xlst.size();
        // Uses the same shifted-x least squares as lineFit, but over every point and with no
        // guard. If all x are equal, or the list is empty, the slope is 0/0 = NaN.
        for (int i = 0; i < xlst.size(); i++) {
            xi = xlst.get(i) - xlst.get(0);
            meanX = meanX + xi / n;
            meanY += ylst.get(i) / n;
            multiX2 += Math.pow(xi, 2);
            multiXiYi += xi * ylst.get(i);
        }
        slope = (multiXiYi - n * meanX * meanY) / (multiX2 - n * Math.pow(meanX, 2));
        return slope;
    }


}
