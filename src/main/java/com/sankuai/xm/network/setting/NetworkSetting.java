package com.sankuai.xm.network.setting;

import com.sankuai.xm.login.env.PackageEnvFactory;

/**
 * Where the SDK's HTTP APIs are: the server of the environment the login SDK was set to
 * (release, staging or develop).
 */
public class NetworkSetting {
    private static final NetworkSetting INSTANCE = new NetworkSetting();

    private final Environment environment = new Environment();

    public static NetworkSetting getInstance() {
        return INSTANCE;
    }

    public Environment getConfig() {
        return environment;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The current environment's HTTP server. */
    public static class Environment {
        public EnvType getType() {
            return PackageEnvFactory.getInstance().getType();
        }

        /** The server's base URL, by plain http when plainHttp is true (as the environment allows). */
        public String getBaseUrl(boolean plainHttp) {
            return PackageEnvFactory.getInstance().getHttpHost(plainHttp);
        }
    }
}
