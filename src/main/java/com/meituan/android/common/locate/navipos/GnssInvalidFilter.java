/*
 * First stage of the chain. It drops null, mock, out-of-range and zero-time points, stores the
 * rest in the shared FilterDataStore and forwards only points that extend an existing track. A gap
 * over 6000 ms, or five non-advancing timestamps in a row, restarts the store with the current
 * point and forwards nothing.
 */
package com.meituan.android.common.locate.navipos;

/**
 * GPS无效筛选.判断单点简单质量是否可用
 */
public final class GnssInvalidFilter extends Filter {
    // 时间异常的个数限制
    private static final int TIME_BACK_NUM_LIMIT = 5;
    // 两点间时间限制
    private static final int TIME_DELT_LIMIT = 6000;
    /**
     * Counts consecutive points whose time did not advance past the last stored point; the count
     * is kept per instance.
     */
    private int timeBackCount = 0;

    public GnssInvalidFilter(final FilterDataStore filterDataStore, final Filter nextFilter) {
        super(filterDataStore, nextFilter);
    }

    @Override
    public void filterHandle(final LocationInfo locationInfo) {

        if (locationInfo == null) {
            return;
        }

        if (locationInfo.ismock()) {
            return;
        }

        // 经纬度有效范围判断
        if (!NaviPosUtils.isLatReasonable(locationInfo.getLat())
                || !NaviPosUtils.isLonReasonable(locationInfo.getLon())) {
            return;
        }

        // gps时间异常点判断
        if (locationInfo.getGpstime() == 0) {
            return;
        }

        // The first point only seeds the store, since GnssNoMoveFilter would find no predecessor
        // for it.
        if (filterDataStore.getLastData() == null) {
            filterDataStore.addData(locationInfo);
            return;
        } else {
            // 判断两个点之间的时间间隔是否过大 若过大，进行数据初始化.
            if (locationInfo.getGpstime() - filterDataStore.getLastData().getGpstime() > TIME_DELT_LIMIT) {
                filterDataStore.init();
                filterDataStore.addData(locationInfo);
                return;
            }

            // 时间回退判断
            if (locationInfo.getGpstime() - filterDataStore.getLastData().getGpstime() <= 0) {
                timeBackCount++;
            } else {
                timeBackCount = 0;
            }

            if (timeBackCount >= TIME_BACK_NUM_LIMIT) {
                filterDataStore.init();
                filterDataStore.addData(locationInfo);
                timeBackCount = 0;
                return;
            }
            filterDataStore.addData(locationInfo);
        }

        // 进入处理.
        nextFilter(locationInfo);
    }
}
