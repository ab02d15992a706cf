/*
 * Second stage of the chain. It measures distance, time and azimuth to the previous stored point,
 * stores the distance and azimuth on the point, and flags the point as not moving when it moved
 * less than 1 m per second, capped at 2 m.
 */
package com.meituan.android.common.locate.navipos;

/**
 * 不动点筛选.进行gps isNoMove属性判断，其他计算量求解，标记命名.
 */
public final class GnssNoMoveFilter extends Filter {
    private static final double MIN_VELOCITY = 1.0; // 1米每秒为不动点.

    public GnssNoMoveFilter(final FilterDataStore filterDataStore, final Filter nextFilter) {
        super(filterDataStore, nextFilter);
    }

    @Override
    public void filterHandle(final LocationInfo locationInfo) {

        LocationInfo preLocationInfo = filterDataStore.getPreLocation(locationInfo);

        double realDist;
        long deltaTime;
        double azi;
        // With no predecessor, 100 m over 1000 ms gives a limit of 1 m, so the no-move branch
        // below is skipped, and 361 marks the azimuth as unset.
        if (null == preLocationInfo) {
            realDist = 100;
            deltaTime = 1000;
            azi = 361;
        } else {
            realDist = CoordinateUtil.getDistance(locationInfo.getLat(), locationInfo.getLon(),
                    preLocationInfo.getLat(), preLocationInfo.getLon());
            deltaTime = (locationInfo.getGpstime() - preLocationInfo.getGpstime());
            azi = NaviPosUtils.calAziOfPoints(preLocationInfo, locationInfo);
        }

        // 不动点判断.位移不超过最低速度对应距离且不超过2米
        if (realDist <= Math.min((deltaTime * MIN_VELOCITY) / 1000.0, 2)) {
            locationInfo.setPosNoMoveLable(true);
            locationInfo.setNoMoveCount(preLocationInfo.getNoMoveCount() + 1);
        }

        locationInfo.setToPrePointDist(realDist);
        locationInfo.setCalAzi(azi);

        nextFilter(locationInfo);
    }
}
