/*
 * Holds the options for the network service as a fluent builder. Each setter stores one value
 * unchecked and returns this, so calls can be chained in any order, and the getters read the
 * values back. Fields that are never set keep Java defaults: null references, false flags and zero
 * numbers. The exception is statisticsDisabled, which starts true. getNetworkEventManager is the
 * one getter that substitutes a value when its field is null.
 */
package com.dianping.dataservice.dpnetwork;

import com.dianping.monitor.MonitorService;

import java.net.SocketAddress;
import java.util.List;

public class DPNetworkConfig {

    private RequestInterceptor requestInterceptor;
    private ResponseInterceptor responseInterceptor;
    private IDPNetworkEventManager networkEventManager;
    private boolean httpDisabled;
    private boolean tunnelDisabled;
    private boolean utnDisabled;
    private MonitorService monitor;
    private String appid;
    /**
     * Both hold values stay 0 unless set, which the setter docs describe as no hold.
     */
    private int httpHold;
    private int utnHold;
    /**
     * Stays 0 unless setTimeout is called; no range is checked here.
     */
    private int timeout;
    private List<SocketAddress> tunnelServers;
    private List<SocketAddress> utnServers;
    private boolean logDisabled;
    /**
     * Starts true, so statistics stay off until disableStatistics(false) is called.
     */
    private boolean statisticsDisabled = true;
    
    public DPNetworkConfig setRequestInterceptor(RequestInterceptor interceptor) {
        this.requestInterceptor = interceptor;
        return this;
    }
    
    public DPNetworkConfig setResponseInterceptor(ResponseInterceptor interceptor) {
        this.responseInterceptor = interceptor;
        return this;
    }
    
    public DPNetworkConfig setNetworkEventManager(IDPNetworkEventManager manager) {
        this.networkEventManager = manager;
        return this;
    }
    
    /**
     * 是否关闭http模块
     * 
     * @param disable
     * @return
     */
    public DPNetworkConfig disableHttp(boolean disable) {
        this.httpDisabled = disable;
        return this;
    }
    
    /**
     * 是否关闭tunnel模块
     * 
     * @param disable
     */
    public DPNetworkConfig disableTunnel(boolean disable) {
        this.tunnelDisabled = disable;
        return this;
    }
    
    /**
     * 是否关闭utn模块
     * 
     * @param disable
     */
    public DPNetworkConfig disableUtn(boolean disable) {
        this.utnDisabled = disable;
        return this;
    }
    
    /**
     * 设置Monitor服务
     * 
     * @param monitor
     */
    public DPNetworkConfig setMonitor(MonitorService monitor) {
        this.monitor = monitor;
        return this;
    }
    
    /**
     * 设置http通道的hold时间。默认无hold。
     * 
     * @param hold
     */
    public DPNetworkConfig setHttpHold(int hold) {
        this.httpHold = hold;
        return this;
    }

    /**
     * 设置utn通道的hold时间。默认无hold。
     * 
     * @param hold
     */
    public DPNetworkConfig setUtnHold(int hold) {
        this.utnHold = hold;
        return this;
    }
    
    /**
     * 设置网络请求超时时间。
     * 
     * @param timeout
     * @return
     */
    public DPNetworkConfig setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }
    
    /**
     * 设置tunnel服务地址列表
     * @param tunnelServers
     */
    @Deprecated
    public DPNetworkConfig setTunnelServers(List<SocketAddress> tunnelServers) {
        // The list is kept by reference, so later changes the caller makes to it are visible
        // through getTunnelServers.
        this.tunnelServers = tunnelServers;
        return this;
    }
    
    /**
     * 设置utn服务地址
     * @param utnServers
     */
    @Deprecated
    public DPNetworkConfig setUtnServers(List<SocketAddress> utnServers) {
        this.utnServers = utnServers;
        return this;
    }
    
    /**
     * 设置填写appid
     * @param appid
     */
    public DPNetworkConfig setAppid(String appid) {
        this.appid = appid;
        return this;
    }
    
    /**
     * 设置是否关闭日志模块
     * @param disable
     */
    public DPNetworkConfig disabledLog(boolean disable) {
        this.logDisabled = disable;
        return this;
    }
    
    /**
     * 设置是否关闭统计模块
     * @param disable
     * @return
     */
    public DPNetworkConfig disableStatistics(boolean disable) {
        // Passing false is the only way to turn statistics on, because the field starts out true.
        this.statisticsDisabled = disable;
        return this;
    }
    
    
    public RequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }
    
    public ResponseInterceptor getResponseInterceptor() {
        return responseInterceptor;
    }
    
    public IDPNetworkEventManager getNetworkEventManager() {
        // When no manager was set, each call builds a new DPNetWorkEventManager, so two calls
        // return different objects and any state kept in one is not seen through the other.
        return networkEventManager == null ? new DPNetWorkEventManager() : networkEventManager;
    }
    
    public boolean isHttpDisabled() {
        return httpDisabled;
    }
    
    public boolean isTunnelDisabled() {
        return tunnelDisabled;
    }
    
    public boolean isUtnDisabled() {
        return utnDisabled;
    }
    
    public boolean isStatisticsDisabled() {
        return statisticsDisabled;
    }
    
    public int getHttpHold() {
        return httpHold;
    }

    public int getUtnHold() {
        return utnHold;
    }
    
    public int getTimeout() {
        return timeout;
    }
    
    @Deprecated
    public List<SocketAddress> getTunnelServers() {
        return tunnelServers;
    }
    
    @Deprecated
    public List<SocketAddress> getUtnServers() {
        return utnServers;
    }
    
    public MonitorService getMonitor() {
        return monitor;
    }
    
    public String getAppid() {
        return appid;
    }
    
    public boolean isLogDisabled() {
        return logDisabled;
    }
}
