package com.meituan.epassport.libcore.network;

import android.text.TextUtils;

import com.meituan.epassport.network.EpassportHosts;

/**
 * The server the sign-in requests go to: scheme and host (and the swim lane, for a lane test),
 * as EPassportSDK.setEnv / setLaneEnv chose them. Empty until chosen; EPassportEnvInterceptor then
 * puts them on every request. A host other than the production ones is a test ("beta") setting,
 * which the interceptor keeps as chosen.
 */
public enum EPassportEnv {
    INSTANCE;

    private static final String PRODUCTION_HOST = "passport.example";
    private static final String PROTECTED_HOST = "protected.passport.example";

    private volatile String scheme;
    private volatile String host;
    private volatile String swLineName;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setSwLineName(String swLineName) {
        this.swLineName = swLineName;
    }

    public boolean isBeta() {
        String current = host;
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        return !current.equals(PRODUCTION_HOST)
                && !current.equals(PROTECTED_HOST)
                && !current.equals(EpassportHosts.hosts[EpassportHosts.hosts.length - 1]);
    }
}
