/*
 * Callbacks marking when a URL's load starts and stops, plus reported traffic lengths.
 */
package com.dianping.videocache.base;

public interface SpeedTrackerInterface {
    // 触发起点
    void start(String url);

    // 触发终点
    void stop(String url);

    // 流量监听接口
    void track(String url, int length);

}
