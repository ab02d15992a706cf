/*
 * Shared buffer of the last few accepted location points, kept oldest first. It also holds the
 * init flag, which ExceptionPosFilter sets and GnssInvalidFilter clears by calling init(). Filters
 * add points through addData and look up neighbors by position or by the identity of a
 * LocationInfo.
 */
package com.meituan.android.common.locate.navipos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterDataStore {
    // 缓存数据个数
    public static final int FILTER_DATA_STORE_NUM = 4;
    public static final int PRE_TIME_LIMIT = 6500; // 单点gps时间往前回溯的最大限制.

    /**
     * 点位数据存储,初始化的时候进行初始化.
     */
    private List<LocationInfo> rawPos; // 队列表现.
    // 判断异常状态的位置结果
    private List<LocationInfo> abnormalPointList;

    private boolean init; // 是否初始化.

    public FilterDataStore() {
        init();
    }

    private void deleteIndexData(final int index) {
        rawPos.remove(index);
    }

    public void addAbnormalPos(final LocationInfo locationInfo) {
        if (abnormalPointList == null) {
            abnormalPointList = new ArrayList<LocationInfo>();
        }
        abnormalPointList.add(locationInfo);
    }

    public boolean addData(final LocationInfo locationInfo) {
        // Keeps at most four points by dropping the oldest before adding.
        if (rawPos.size() >= FILTER_DATA_STORE_NUM) {
            deleteIndexData(0);
        }

        // Then drops stored points from the front while they are more than 6500 ms older than the
        // new point, stopping at the first one within the limit. For stored times 0, 3000 and 7000
        // and a new time of 8000, only the 0 point is removed.
        Iterator<LocationInfo> iterator = rawPos.iterator();
        while (iterator.hasNext()) {
            LocationInfo locationInfo2 = iterator.next();
            if (locationInfo.getGpstime() - locationInfo2.getGpstime() <= PRE_TIME_LIMIT) {
                break;
            }
            iterator.remove();
        }
        rawPos.add(locationInfo);
        return true;
    }

    public List<LocationInfo> getAbnormalPointList() {
        return abnormalPointList;
    }

    /**
     * The index counts back from the newest point: 1 is the newest, 2 the one before it. Returns
     * null when the index exceeds the stored count or four.
     */
    public LocationInfo getIndexData(final int index) {
        if (rawPos.size() < index || index > FILTER_DATA_STORE_NUM) { // 未有数据存储
            return null;
        }
        return rawPos.get(rawPos.size() - index);
    }

    public LocationInfo getLastData() {
        if (rawPos.size() <= 0) { // 未有数据存储
            return null;
        }
        return rawPos.get(rawPos.size() - 1);
    }

    /**
     * A stored point gets its direct predecessor whatever that predecessor's bad flag. A point not
     * in the list gets the newest point not marked bad, or null.
     */
    public LocationInfo getLastNormLocation(final LocationInfo currentLocation) {
        if (rawPos == null) {
            return null;
        }
        // 在list中找到当前点，返回最后一个定位点
        int current = rawPos.indexOf(currentLocation); // 不存在当前位置时返回-1.
        if (current < 0) {
            // 找到最后一个正常定位点
            for (int i = rawPos.size() - 1; i >= 0; i--) {
                if (rawPos.get(i).getBad() != true) {
                    return rawPos.get(i);
                }
            }
        } else {
            if (current == 0) {
                return null;
            }
            return rawPos.get(current - 1);
        }

        return null;
    }

    public LocationInfo getPreLocation(final LocationInfo currentLocation) {
        if (rawPos == null || rawPos.size() <= 1) {
            return null;
        }

        // indexOf relies on equals, which LocationInfo does not override, so the lookup is by
        // identity.
        int current = rawPos.indexOf(currentLocation); // 不存在当前位置时返回-1.
        // Also returns null for the oldest point and for a point that is not stored.
        if (current <= 0) {
            return null;
        }
        return rawPos.get(current - 1);
    }

    public List<LocationInfo> getRawPos() {
        return rawPos;
    }

    /**
     * Starts a new empty list and clears init; the abnormal point list is kept.
     */
    public void init() {
        rawPos = new ArrayList<LocationInfo>(FILTER_DATA_STORE_NUM);
        init = false;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(final boolean init) {
        this.init = init;
    }
}
