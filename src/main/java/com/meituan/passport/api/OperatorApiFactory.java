/*
 * Supplies AbsApiFactory with the OperatorApi interface and its base URL; one shared factory comes
 * from getInstance and builds its client on the first create().
 */
package com.meituan.passport.api;

/**
 * Lazily created singleton handing out the OperatorApi client.
 */
public class OperatorApiFactory extends AbsApiFactory<OperatorApi> {

    private static OperatorApiFactory instance;

    public static OperatorApiFactory getInstance() {
        if (instance == null) {
            synchronized (OperatorApiFactory.class) {
                if (instance == null) {
                    instance = new OperatorApiFactory();
                }
            }
        }
        return instance;
    }

    @Override
    protected Class<OperatorApi> getApiClass() {
        return OperatorApi.class;
    }

    @Override
    protected String getBaseUrl(int environmentMode) {
        // Returned for any mode passed; create() passes its fixed mode constant, 0.
        return "https://passport.vendor.example/operator/api/";
    }
}
