/*
 * Holds the settings for a connection and is built only through the nested Builder, which keeps
 * the defaults and passes them to the private constructor. The config has no setters, and the
 * builder can change only the write timeout and the heartbeat interval. Read mode, auto reconnect,
 * ping, read and connect timeouts, retry counts, reconnect delays, compression and retry intervals
 * therefore always keep the builder's defaults. Each getter returns the value copied at build
 * time.
 */
package com.dianping.nvtunnelkit.conn;

public class ConnectionConfig {

    static {
        com.meituan.android.paladin.b.a("3f1b8fb5c92f2fd85177a964c470a594");
    }

    public enum ReadMode {
        NORMAL,
        BLOCKING
    }

    private ReadMode readMode;
    private boolean autoReconnect;
    private long pingInterval;
    private long readTimeout;
    private long connectTimeout;
    private long writeTimeout;
    private long heartbeatInterval;
    private int retryCount;
    private boolean compress;

    private int maxRetry;
    private long reconnectBaseDelay;
    private long reconnectMinDelay;
    private long reconnectStep;
    /**
     * Holds the same array object as the builder, so every config built from one builder shares
     * it.
     */
    private int[] retryIntervals;
    private boolean skipSecureInit;

    private ConnectionConfig(Builder builder) {
        this.readMode = builder.readMode;
        this.autoReconnect = builder.autoReconnect;
        this.pingInterval = builder.pingInterval;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.heartbeatInterval = builder.heartbeatInterval;
        this.retryCount = builder.retryCount;
        this.compress = builder.compress;
        this.maxRetry = builder.maxRetry;
        this.reconnectBaseDelay = builder.reconnectBaseDelay;
        this.reconnectMinDelay = builder.reconnectMinDelay;
        this.reconnectStep = builder.reconnectStep;
        this.retryIntervals = builder.retryIntervals;
    }

    public ReadMode getReadMode() {
        return readMode;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isCompress() {
        return this.compress;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public long getReconnectBaseDelay() {
        return reconnectBaseDelay;
    }

    public long getReconnectMinDelay() {
        return reconnectMinDelay;
    }
    
    public long getReconnectStep() {
        return reconnectStep;
    }

    /**
     * Returns the stored array itself, so a change made through it is seen by every reader of this
     * config and of its builder's other configs.
     */
    public int[] getRetryIntervals() {
        return retryIntervals;
    }

    /**
     * True when a connection must not start the key exchange as it connects (never set here).
     */
    public boolean skipSecureInit() {
        return skipSecureInit;
    }

    public static class Builder {
        /**
         * There is no setter for this field, so a config always uses NORMAL.
         */
        private ReadMode readMode = ReadMode.NORMAL;
        /**
         * There is no setter, so this stays false.
         */
        private boolean autoReconnect;
        private long pingInterval = 30000; // 30s
        private long readTimeout = 60000; // 60s
        private long connectTimeout = 10000; // 10s
        private long writeTimeout = 30000; // 30s
        private long heartbeatInterval = 25000; // 25s
        /**
         * Stays 0 because there is no setter, while maxRetry below defaults to 6.
         */
        private int retryCount = 0;
        private boolean compress = true;
        private int maxRetry = 6;

        /**
         * These three delay values and the interval array have no setters and are passed to the
         * config unchanged.
         */
        private long reconnectBaseDelay = 7400;
        private long reconnectMinDelay = 3500;
        private long reconnectStep = 2000;
        private int[] retryIntervals = new int[]{1, 1, 2, 5};

        public Builder setWriteTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setHeartbeatInterval(long heartbeatInterval) {
            this.heartbeatInterval = heartbeatInterval;
            return this;
        }

        /**
         * Each call returns a new config with the builder's current values, so later setter calls
         * do not affect configs that were already built.
         */
        public ConnectionConfig build() {
            return new ConnectionConfig(this);
        }

    }
}
