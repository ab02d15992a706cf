/*
 * Singleton entry point that owns one FilterDataStore and a four-stage chain built in init():
 * invalid-fix check, no-move check, exception check, motion judge. getLocaiton pushes a point
 * through the chain, which fills its derived fields in place, but only while the navigation type
 * is VEHICLE. setNaviTypeEnum must be called first, because init() sets UNKNOW.
 */
package com.meituan.android.common.locate.navipos;

/**
 * NaviPos逻辑入口类.数据模型扁平化计算.考虑到可用性，进行简单的预处理即可
 */
public class NaviPos {

    /**
     * 业务数据存储.
     */
    private FilterDataStore filterDataStore;

    /**
     * 过滤链.
     */
    private MotionTypeJudgeFilter motionTypeJudgeFilter;
    private ExceptionPosFilter exceptionPosFilter;
    private GnssNoMoveFilter gnssNoMoveFilter;
    private GnssInvalidFilter invalidFilter;
    private NaviTypeEnum naviTypeEnum; // 当前导航状态.

    private static volatile NaviPos instance = null;

    private NaviPos() {
        init();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static NaviPos getInstance() {
        if (instance == null) {
            synchronized (NaviPos.class) {
                if (instance == null) {
                    instance = new NaviPos();
                }
            }
        }
        return instance;
    }

    /**
     * 获取点结果.
     */
    public LocationInfo getLocaiton(final LocationInfo locationInfo) {
        if (!naviTypeEnum.equals(NaviTypeEnum.VEHICLE)) {
            return null;
        }

        invalidFilter.filterHandle(locationInfo);
        // Returns the same object it was given. If a stage stopped the chain, some fields keep
        // their init() sentinels.
        return locationInfo;
    }

    /**
     * 初始化.
     */
    public void init() {
        // Calling init() again builds a new store and chain and resets the navigation type to
        // UNKNOW.
        filterDataStore = new FilterDataStore();
        motionTypeJudgeFilter = new MotionTypeJudgeFilter(filterDataStore);
        exceptionPosFilter = new ExceptionPosFilter(filterDataStore, motionTypeJudgeFilter);
        gnssNoMoveFilter = new GnssNoMoveFilter(filterDataStore, exceptionPosFilter);
        invalidFilter = new GnssInvalidFilter(filterDataStore, gnssNoMoveFilter);
        naviTypeEnum = NaviTypeEnum.UNKNOW;
    }

    public void setNaviTypeEnum(final NaviTypeEnum naviTypeEnum) {
        this.naviTypeEnum = naviTypeEnum;
    }
}
