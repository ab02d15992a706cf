package com.dianping.judas.interfaces;

import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

/**
 * 埋点接口
 */
public interface GAViewDotter {
    /**
     * 老的GA字符串
     */
    @Deprecated
    String getGAString();

    /**
     * 设置bid
     *
     * @param bid   bid
     * @param event 点击还是浏览
     */
    void setBid(String bid, EventType event);

    /**
     * 获取具体事件的bid
     *
     * @param event 点击还是浏览
     * @return bid
     */
    String getBid(EventType event);

    /**
     * 获取老的GA
     *
     * @return GA数据
     */
    @Deprecated
    GAUserInfo getGAUserInfo();

    /**
     * 设置指定事件的eventinfo
     *
     * @param event     数据
     * @param eventType 事件
     */
    void setEventInfo(EventInfo event, EventType eventType);

    /**
     * 获取指定事件的eventinfo
     *
     * @param eventType 事件类型
     * @return eventinfo数据
     */
    EventInfo getEventInfo(EventType eventType);

    /**
     * 事件类型
     */
    enum EventType {
        /**
         * CLICK and VIEW each keep their own bid and EventInfo; GAViewUtils maps the strings
         * "click" and "view" onto these two.
         */
        CLICK,
        VIEW
    }
}
