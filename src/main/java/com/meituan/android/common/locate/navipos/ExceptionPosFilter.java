/*
 * Third stage of the chain. It derives the speed implied by the distance to the previous stored
 * point and decides whether the track is initialized: three consecutive points whose implied and
 * reported speeds agree within 1.5 m/s and whose heading changes less than 60 degrees. It marks
 * sharp heading changes at matching speeds as bad and fills acceleration and average speed. Points
 * go on to the motion judge only once the shared store reports init.
 */
package com.meituan.android.common.locate.navipos;

import java.util.ArrayList;
import java.util.List;

public class ExceptionPosFilter extends Filter {
    // 存储判断的点个数
    private static final int JUDGE_DATA_NUM = 3;
    // 判断为正常点的连续个数
    private static int normalCount = 0;
    // 速度差距最大值
    private static final double DELT_VELOCITY_LIMIT = 1.5;

    public ExceptionPosFilter(FilterDataStore filterDataStore, Filter nextFilter) {
        super(filterDataStore, nextFilter);
    }

    /**
     * 计算分析轨迹的速度等.
     */
    private void calExceptionVelocity(LocationInfo locationInfo) {
        // With fewer than three stored points, acc and avgSpd keep their -1000 defaults.
        if (filterDataStore.getRawPos().size() < JUDGE_DATA_NUM) {
            return;
        }
        double avgVelocity = 0d;
        List<Double> velocity = new ArrayList<Double>();
        List<Double> timeList = new ArrayList<Double>();
        // Walks from up to three points back to the newest (index 1), filling the lists oldest
        // first. The sum is divided by the number of points used.
        int dataNum = Math.min(JUDGE_DATA_NUM, filterDataStore.getRawPos().size() - 1);
        for (int i = dataNum; i > 0; i--) {
            // The store holds at most four points, so dataNum is 2 with three points and 3 with
            // four; either way the oldest stored point is not used.
            avgVelocity += (filterDataStore.getIndexData(i).getModifiedSpeed()) / dataNum;
            velocity.add(filterDataStore.getIndexData(i).getModifiedSpeed());
            timeList.add(filterDataStore.getIndexData(i).getGpstime() / 1000.0);
        }
        locationInfo.setAcc(NaviPosUtils.slopeCalculation(timeList, velocity)); // 斜率算加速度
        locationInfo.setAvgSpd(avgVelocity);
    }


    /**
     * 异常点逻辑过滤.逐点计算速度 判断异常点.
     */
    @Override
    public void filterHandle(LocationInfo locationInfo) {
        // 计算速度
        LocationInfo preLocationInfo = filterDataStore.getPreLocation(locationInfo);
        double deltTime = locationInfo.getGpstime() - preLocationInfo.getGpstime();
        // Distance is in meters and time in milliseconds, so the factor 1000 gives m/s: 15 m over
        // 1000 ms is 15 m/s.
        double speed = (locationInfo.getToPrePointDist() * 1000) / deltTime;
        locationInfo.setDistToSpeed(speed);

        // Looked up the same way as preLocationInfo, so it is the same point.
        LocationInfo preAziPos = filterDataStore.getPreLocation(locationInfo);

        // 在方向判断没有初始化的状态进行判断。
        if (Math.abs(speed - locationInfo.getSpeed()) <= DELT_VELOCITY_LIMIT
                && Math.abs(NaviPosUtils.calAziDiff(preLocationInfo.getCalAzi(), locationInfo.getCalAzi())) < 60
                && filterDataStore.isInit() == false) {
            // Counting happens only while not initialized. Three consistent points in a row set
            // init and restart the count.
            normalCount++;

            if (normalCount >= JUDGE_DATA_NUM) {
                filterDataStore.setInit(true);
                normalCount = 0;
            }
        } else {
            // Any point that fails the test resets the count, and so does every point after init.
            normalCount = 0;
        }

        // 速度一致但方向突变的点标记为坏点
        if (filterDataStore.isInit() && Math.abs(speed - locationInfo.getSpeed()) <= DELT_VELOCITY_LIMIT
                && preAziPos.getCalAzi() <= 360
                && Math.abs(NaviPosUtils.calAziDiff(preAziPos.getCalAzi(), locationInfo.getCalAzi())) >= 60) {
            // Marking happens only after init. The <= 360 check skips a predecessor whose azimuth
            // is the 361 placeholder set by GnssNoMoveFilter.
            locationInfo.setBad(true);
        }

        // 计算各种状态.
        calExceptionVelocity(locationInfo);
        // calExceptionVelocity runs before this gate, so acc and avgSpd are filled even for points
        // that stop here.
        if (!filterDataStore.isInit()) {
            return;
        }

        nextFilter(locationInfo);
    }

}
