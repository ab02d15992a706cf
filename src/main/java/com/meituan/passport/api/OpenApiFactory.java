/*
 * Gives AbsApiFactory the OpenApi interface and its base URL, so getInstance().create() yields a
 * client built once per factory.
 */
package com.meituan.passport.api;

/**
 * Lazily created singleton handing out the OpenApi client.
 */
public class OpenApiFactory extends AbsApiFactory<OpenApi> {

    private static OpenApiFactory instance;

    public static OpenApiFactory getInstance() {
        if (instance == null) {
            synchronized (OpenApiFactory.class) {
                if (instance == null) {
                    instance = new OpenApiFactory();
                }
            }
        }
        return instance;
    }

    @Override
    protected Class<OpenApi> getApiClass() {
        return OpenApi.class;
    }

    @Override
    protected String getBaseUrl(int environmentMode) {
        // Ends in a slash, so Retrofit resolves relative paths such as user/oauth/bind under it.
        return "https://passport.vendor.example/open/api/";
    }
}
