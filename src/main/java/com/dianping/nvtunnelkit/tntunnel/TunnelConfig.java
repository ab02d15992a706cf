/*
 * Holds a tunnel's settings as a fluent builder whose setters return this cast to the subclass
 * type T, so chained calls on a subclass keep its own setters in reach. BaseTunnel reads the name,
 * retry count, auto-reconnect, secure-cache and racing settings from it; the other getters only
 * expose values. Fields without a setter in this class keep the defaults below.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.ext.RacingStrategy;

/**
 * 通道配置类。
 *
 */
public class TunnelConfig<T extends TunnelConfig> {

    /**
     * Null until set; BaseTunnel rejects an empty name, and the name also keys the secure manager
     * and its cache.
     */
    private String tunnelName;
    private long connectTimeout = 700;
    private long requestTimeout = 700;
    /**
     * BaseTunnel uses this as the connection manager's max size, reading it only in its
     * constructor.
     */
    private int retryCount = 3;
    private boolean autoReconnect = true;
    private boolean secure;
    private boolean secureCache = true;
    private boolean keepAlive = true;
    private int heartbeatInterval = 30;
    private int tunnelType;
    private boolean onRequestRacing = false;
    /**
     * raceEnabled gates racing on address lists and on reset; onRequestRacing alone gates racing
     * when a connection reports connected.
     */
    private boolean raceEnabled = false;
    private RacingStrategy racingStrategy = new RacingStrategy();
    private ConnectionConfig connectionConfig = new ConnectionConfig.Builder().build();

    static {
        com.meituan.android.paladin.b.a("4e63ab579cc5f3c1ef5b4733411594bb");
    }

    /**
     * 通道名称
     *
     * @param tunnelName 通道名称
     * @return 配置
     */
    public T setTunnelName(String tunnelName) {
        this.tunnelName = tunnelName;
        // The cast is unchecked; callers get the right type only when T is the object's own class.
        return (T) this;
    }

    /**
     * 连接超时
     *
     * @param connectTimeout 连接超时时间
     * @return 配置
     */
    public T setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return (T) this;
    }

    /**
     * 请求超时
     *
     * @param requestTimeout 请求超时
     * @return 配置
     */
    public T setRequestTimeout(long requestTimeout) {
        this.requestTimeout = requestTimeout;
        return (T) this;
    }

    /**
     * 重试次数
     *
     * @param retryCount 重试次数
     * @return 配置
     */
    public T setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return (T) this;
    }

    /**
     * 设置是否启动赛跑
     *
     * @param raceEnabled 是否启动赛跑
     * @return 配置
     */
    public T setRaceEnabled(boolean raceEnabled) {
        this.raceEnabled = raceEnabled;
        return (T) this;
    }

    /**
     * 设置是否在请求期间赛跑
     *
     * @param onRequestRacing 是否在请求期间赛跑
     * @return 配置
     */
    public T setOnRequestRacing(boolean onRequestRacing) {
        this.onRequestRacing = onRequestRacing;
        return (T) this;
    }

    /**
     * 设置连接配置
     *
     * @param connectionConfig 连接配置
     * @return 配置
     */
    public T setConnectionConfig(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
        return (T) this;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    public String getTunnelName() {
        return tunnelName;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isSecureCache() {
        return secureCache;
    }

    public int getTunnelType() {
        return tunnelType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public boolean isRaceEnabled() {
        return raceEnabled;
    }

    public boolean isOnRequestRacing() {
        return onRequestRacing;
    }

    public RacingStrategy getRacingStrategy() {
        return racingStrategy;
    }

    public ConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

}
