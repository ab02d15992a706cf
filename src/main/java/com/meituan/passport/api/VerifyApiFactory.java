/*
 * Ties VerifyApi to its base URL through AbsApiFactory; getInstance().create() returns one client
 * per factory.
 */
package com.meituan.passport.api;

/**
 * Lazily created singleton handing out the VerifyApi client.
 */
public class VerifyApiFactory extends AbsApiFactory<VerifyApi> {

    private static VerifyApiFactory instance;

    /**
     * Lazy at two levels: no factory exists before the first call, and no Retrofit is built before
     * create() is called on it.
     */
    public static VerifyApiFactory getInstance() {
        if (instance == null) {
            synchronized (VerifyApiFactory.class) {
                if (instance == null) {
                    instance = new VerifyApiFactory();
                }
            }
        }
        return instance;
    }

    @Override
    protected Class<VerifyApi> getApiClass() {
        return VerifyApi.class;
    }

    @Override
    protected String getBaseUrl(int environmentMode) {
        return "https://passport.vendor.example/verify/api/";
    }
}
