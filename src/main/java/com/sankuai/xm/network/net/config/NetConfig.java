/*
 * Holds network settings (timeouts, cache, logging, HTTP/2 and retry flags), which
 * SharkClient.init reads. The nested Builder starts from defaults, and build copies its fields
 * into a new NetConfig.
 */
package com.sankuai.xm.network.net.config;

public class NetConfig {

    static {
        com.meituan.android.paladin.b.a("b5f2c913130bd476126dab5c9ae39a6a");
    }

    /**
     * Zero unless set, so a NetConfig made with new rather than through Builder starts with both
     * timeouts at 0.
     */
    public long readTimeout;
    public long connectTimeout;
    public boolean enableCache = true;
    public boolean enableLog = false;
    public boolean useHttp2 = false;
    public boolean allowRetry = false;

    public static final class Builder {
        public boolean enableCache = true;
        public boolean enableLog = false;
        public boolean useHttp2 = false;
        public boolean allowRetry = false;
        public long connectTimeout = 10000;
        /**
         * Field initializers run in order, so this takes the connectTimeout value assigned just
         * above: 10000.
         */
        public long readTimeout = connectTimeout;
        public int priority;

        public Builder setPriority(int pri) {
            priority = pri;
            return this;
        }

        public Builder setAllowRetry(boolean allowRetry) {
            this.allowRetry = allowRetry;
            return this;
        }

        /**
         * Copies every setting except priority, which NetConfig has no field for.
         */
        public NetConfig build() {
            NetConfig config = new NetConfig();
            config.readTimeout = this.readTimeout;
            config.connectTimeout = this.connectTimeout;
            config.useHttp2 = this.useHttp2;
            config.enableCache = this.enableCache;
            config.enableLog = this.enableLog;
            config.allowRetry = this.allowRetry;
            return config;
        }
    }
}
