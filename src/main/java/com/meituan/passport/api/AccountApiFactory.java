/*
 * Plugs the AccountApi interface and its base URL into AbsApiFactory; the one factory getInstance
 * hands out builds its client on the first create() and returns that same client afterwards.
 */
package com.meituan.passport.api;

/**
 * Lazily created singleton handing out the AccountApi client.
 */
public class AccountApiFactory extends AbsApiFactory<AccountApi> {

    private static AccountApiFactory instance;

    public static AccountApiFactory getInstance() {
        if (instance == null) {
            synchronized (AccountApiFactory.class) {
                if (instance == null) {
                    instance = new AccountApiFactory();
                }
            }
        }
        return instance;
    }

    @Override
    protected Class<AccountApi> getApiClass() {
        return AccountApi.class;
    }

    @Override
    protected String getBaseUrl(int environmentMode) {
        // The mode is ignored, so every environment gets this one URL.
        return "https://passport.vendor.example/account/api/";
    }
}
