package com.dianping.locationservice.impl286.dpgeo;

import com.dianping.locationservice.RTLocationListener;

/**
 * 地理服务接口
 * 
 */
public interface DPGeoService {
    /**
     * 添加监听器
     * 
     * @param listener
     */
    public boolean addListener(DPGeoListener listener);

    /**
     * 移除监听器
     * 
     * @param listener
     */
    public boolean removeListener(DPGeoListener listener);

    /**
     * 开启坐标服务
     * 
     */
    public void start();

    /**
     * 开启坐标服务
     * 
     */
    public void start(long minTime);

    /**
     * 关闭坐标服务
     * 
     */
    public void stop();

    /**
     * 开启实时坐标服务
     * 
     * @param locateInfoListener
     */
    public void startRealTime(RTLocationListener locateInfoListener);

    /**
     * 关闭实时坐标服务
     * 
     */
    public void stopRealTime();

    /**
     * 执行逆地址编码请求
     */
    public void doRgc(double shiftValue, double errRadius, int queryMode, String scenes, int type, String dpid);
}
