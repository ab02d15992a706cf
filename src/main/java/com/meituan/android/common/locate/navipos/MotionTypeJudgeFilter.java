/*
 * Last stage of the chain. It classifies each point's motion state from its acceleration and
 * average speed, the previous point's state and how tightly the stored points cluster. Branches
 * are tried in order, so earlier ones take priority; when none matches, the previous point's state
 * is carried over.
 */
package com.meituan.android.common.locate.navipos;

/**
 * 获取运动状态进行判断.
 */
public class MotionTypeJudgeFilter extends Filter {

    // 加速度阈值
    private static final double acc_limit = 0.4;
    // 速度阈值 m/s
    private static final double static_speed_limit = 0.5;
    // 距离阈值
    private static final double static_dist_limit = 1;
    // 低速阈值
    private static final double LOW_SPEED = 6; //米每秒

    /**
     * No successor, so the chain ends here.
     */
    public MotionTypeJudgeFilter(final FilterDataStore filterDataStore) {
        super(filterDataStore, null);
    }

    public MotionTypeJudgeFilter(final FilterDataStore filterDataStore, final Filter nextFilter) {
        super(filterDataStore, nextFilter);
    }

    private void reckonNaviMotionType1(final LocationInfo locationInfo) {

        // If calExceptionVelocity skipped the point, acc and avgSpd are both -1000. That falls to
        // the acc < -0.4 branch and gives SLOW_STATIC.
        LocationInfo preLocationInfo = filterDataStore.getPreLocation(locationInfo);


        // The feature is computed over all stored points and saved on the point, so the next point
        // can compare against its center.
        NoMovePointFeature noMoveFeature = NaviPosUtils.getNoMoveFeature(filterDataStore.getRawPos());
        locationInfo.setNoMovePointFeature(noMoveFeature);

        // Nearly constant and very slow. A previous state of STATIC or SLOW_STATIC checks the
        // distance to the previous point's cluster center; otherwise the cluster radius decides.
        // Example: acc 0.1, avgSpd 0.3, previous NORMAL and radius 0.8 m give STATIC.
        if (Math.abs(locationInfo.getAcc()) < acc_limit && locationInfo.getAvgSpd() < static_speed_limit) {
            if (!(NaviMotionEnum.STATIC.equals(preLocationInfo.getNowStaus())
                    || NaviMotionEnum.SLOW_STATIC.equals(preLocationInfo.getNowStaus()))) {
                if (noMoveFeature.getRadius() <= static_dist_limit) {
                    locationInfo.setNowStaus(NaviMotionEnum.STATIC);
                } else {
                    locationInfo.setNowStaus(NaviMotionEnum.SLOW_STATIC);
                }
            } else {
                if (null == preLocationInfo.getNoMovePointFeature()) { // 上一点为静止，但是上一点没有特征，直接置为降速去静止.
                    locationInfo.setNowStaus(NaviMotionEnum.SLOW_STATIC);
                } else if (CoordinateUtil.getDistance(preLocationInfo.getNoMovePointFeature().getNoMovePointCenterLat(), preLocationInfo.getNoMovePointFeature().getNoMovePointCenterLon(),
                        locationInfo.getLat(), locationInfo.getLon()) < static_dist_limit) {
                    locationInfo.setNowStaus(NaviMotionEnum.STATIC);
                } else {
                    locationInfo.setNowStaus(NaviMotionEnum.SLOW_STATIC);
                }
            }
        } else if (locationInfo.getAcc() > acc_limit && (NaviMotionEnum.STATIC.equals(preLocationInfo.getNowStaus())
                || NaviMotionEnum.SLOW_STATIC.equals(preLocationInfo.getNowStaus())
                || NaviMotionEnum.LAUNCH.equals(preLocationInfo.getNowStaus()))) {
            //当前加速度为正且上一轮计算状态为静止、降速去静止或者起步则设为起步
            locationInfo.setNowStaus(NaviMotionEnum.LAUNCH);
        } else if (locationInfo.getAcc() < -acc_limit && locationInfo.getAvgSpd() < LOW_SPEED) {
            //加速度为负且低速则设为降速去静止
            locationInfo.setNowStaus(NaviMotionEnum.SLOW_STATIC);
        } else if (locationInfo.getAvgSpd() >= LOW_SPEED) {
            //速度较大则是正常行驶状态
            locationInfo.setNowStaus(NaviMotionEnum.NORMAL);
        } else if (locationInfo.getAvgSpd() <= LOW_SPEED
                && Math.abs(locationInfo.getAcc()) < acc_limit) {
            // Reached only with avgSpd below 6, since the branch before takes 6 and above. A tight
            // cluster wins over the previous state.
            if (NaviPosUtils.centerR(filterDataStore.getRawPos()) < static_dist_limit) {
                locationInfo.setNowStaus(NaviMotionEnum.STATIC);
            } else if (preLocationInfo.getNowStaus().equals(NaviMotionEnum.STATIC)) {
                locationInfo.setNowStaus(NaviMotionEnum.LAUNCH);
            } else {
                locationInfo.setNowStaus(NaviMotionEnum.LOW_SPEED);
            }
        } else if (locationInfo.getAvgSpd() < LOW_SPEED && locationInfo.getAcc() > acc_limit) {
            // After the earlier branches, avgSpd here is below 6 and acc is neither within ±0.4
            // nor below -0.4, so this branch takes acc above 0.4. The fallback is left only with
            // acc exactly ±0.4.
            locationInfo.setNowStaus(NaviMotionEnum.SLOW_UP);
        } else {
            //如果以上都不是，沿用上一次的运动状态
            locationInfo.setNowStaus(preLocationInfo.getNowStaus());
        }

    }

    @Override
    public void filterHandle(final LocationInfo locationInfo) {
        reckonNaviMotionType1(locationInfo);
        nextFilter(locationInfo);
    }

}
