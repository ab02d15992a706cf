/*
 * A fluent settings holder for TNTunnel. Each setter stores a value and returns this cast to T, so
 * a subclass declared as Sub extends TNTunnelConfig<Sub> keeps its own type through the chain. No
 * setter checks its input; TNTunnel validates only the tunnel name.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.ext.TNSmartRoutingConfig;
import com.meituan.android.paladin.b;

/**
 * tunnel config , support extend
 */
public class TNTunnelConfig<T extends TNTunnelConfig> {

    static {
        b.a("4e63ab579cc5f3c1ef5b4733411594bb");
    }

    private long mWaitTunnelTime = 700L;

    private long mWaitEncryptTime = 700L;

    /**
     * Null until tunnelName is called. TNTunnel's constructor throws when StringUtils.isEmpty
     * reports the name as empty, and the name also keys the secure manager and the cached secure
     * info.
     */
    private String mTunnelName;

    private boolean mCloseEncrypt;

    /**
     * TNTunnel reads this and mMultiConnection only in its constructor, so changing them after the
     * tunnel is built does not affect its connection manager.
     */
    private int mMaxConnectionCount = 3;

    private boolean mMultiConnection = true;

    private int mIpv6pingoffset;

    /**
     * When true, TNTunnel's initSocketSecureManager attaches a NormalCacheSecureInfo for the
     * tunnel name.
     */
    private boolean mCacheSecureInfo = true;

    private boolean mReconnect = true;

    private int mSessionSendQueueSize = 30;

    /**
     * Both routing flags default to off. TNTunnel's racing calls require mEnableRoutingPing, and
     * connection isolation requires mUseSmartRoutingLogic.
     */
    private boolean mUseSmartRoutingLogic = false;

    private boolean mEnableRoutingPing = false;

    /**
     * Passed as it is to TNSmartRouting in TNTunnel's constructor.
     */
    private TNSmartRoutingConfig mSmartRoutingConfig = new TNSmartRoutingConfig();

    private ConnectionConfig mConnectionConfig = new ConnectionConfig.Builder().build();

    public TNTunnelConfig() {
    }

    /**
     * @param tunnelName must not be empty.
     * @return current config
     */
    public T tunnelName(String tunnelName) {
        mTunnelName = tunnelName;
        // This cast is unchecked. If T is not the actual class, for example a raw TNTunnelConfig
        // assigned to a subclass type, the ClassCastException shows up at the caller, not here.
        return (T) this;
    }

    public T closeEncrypt(boolean closeEncrypt) {
        mCloseEncrypt = closeEncrypt;
        return (T) this;
    }

    public T cacheSecureInfo(boolean cacheSecureInfo) {
        mCacheSecureInfo = cacheSecureInfo;
        return (T) this;
    }

    public T waitTunnelTime(long waitTunnelTime) {
        mWaitTunnelTime = waitTunnelTime;
        return (T) this;
    }

    public T waitEncryptTime(long waitEncryptTime) {
        mWaitEncryptTime = waitEncryptTime;
        return (T) this;
    }

    public T ipv6pingoffset(int ipv6pingoffset) {
        mIpv6pingoffset = ipv6pingoffset;
        return (T) this;
    }

    public T maxConnectionCount(int maxConnectionCount) {
        mMaxConnectionCount = maxConnectionCount;
        return (T) this;
    }

    public T multiConnection(boolean multiConnection) {
        mMultiConnection = multiConnection;
        return (T) this;
    }

    public T sessionSendQueueSize(int sessionSendQueueSize) {
        mSessionSendQueueSize = sessionSendQueueSize;
        return (T) this;
    }

    public T reconnect(boolean reconnect) {
        mReconnect = reconnect;
        return (T) this;
    }

    public T enableRoutingPing(boolean enableRoutingPing) {
        mEnableRoutingPing = enableRoutingPing;
        return (T) this;
    }

    public T useSmartRoutingLogic(boolean smartRoutingLogic) {
        mUseSmartRoutingLogic = smartRoutingLogic;
        return (T) this;
    }

    /**
     * Accepts null without checking, and TNTunnel passes the value on to TNSmartRouting unchanged.
     */
    public T smartRoutingConfig(TNSmartRoutingConfig routingConfig) {
        mSmartRoutingConfig = routingConfig;
        return (T) this;
    }

    public T connectionConfig(ConnectionConfig connectionConfig) {
        mConnectionConfig = connectionConfig;
        return (T) this;
    }


    public long getWaitEncryptTime() {
        return mWaitEncryptTime;
    }

    public String getTunnelName() {
        return mTunnelName;
    }

    public long getWaitTunnelTime() {
        return mWaitTunnelTime;
    }

    public boolean isCloseEncrypt() {
        return mCloseEncrypt;
    }

    public boolean isCacheSecureInfo() {
        return mCacheSecureInfo;
    }

    public int getIpv6pingoffset() {
        return mIpv6pingoffset;
    }

    public int getMaxConnectionCount() {
        return mMaxConnectionCount;
    }

    public boolean isMultiConnection() {
        return mMultiConnection;
    }

    public boolean isReconnect() {
        return mReconnect;
    }

    public int getSessionSendQueueSize() {
        return mSessionSendQueueSize;
    }

    public boolean isEnableRoutingPing() {
        return mEnableRoutingPing;
    }

    public boolean isUseSmartRoutingLogic() {
        return mUseSmartRoutingLogic;
    }

    public TNSmartRoutingConfig getSmartRoutingConfig() {
        return mSmartRoutingConfig;
    }

    public ConnectionConfig getConnectionConfig() {
        return mConnectionConfig;
    }

}
