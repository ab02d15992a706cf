/*
 * Provides one lazily created, process-wide factory for the user API. It overrides AbsApiFactory
 * hooks to supply the Retrofit interface class and a base URL chosen by environment mode.
 */
package com.meituan.passport.api;

import com.meituan.android.paladin.b;

public class UserApiFactory extends AbsApiFactory<UserApi> {

    static {
        b.a("e7cf446ad68b1a882ea9bbde1468a1f8");
    }

    private static UserApiFactory userApiFactory;

    /**
     * Double-checked creation: the outer null check skips locking once the instance exists, and
     * the inner one stops two threads that both saw null from each building a factory.
     */
    public static UserApiFactory getInstance(){
        if(userApiFactory == null){
            synchronized (UserApiFactory.class){
                if (userApiFactory == null) {
                    userApiFactory = new UserApiFactory();
                }
            }
        }
        return userApiFactory;
    }

    @Override
    protected Class<UserApi> getApiClass() {
        return UserApi.class;
    }

    @Override
    protected String getBaseUrl(int environmentMode) {
        // Modes 2 and 3 replace the "vendor" host segment with different values and switch to
        // http; any other mode, such as 0 or 1, falls through to the unchanged https URL.
        switch (environmentMode){
            case 2:
                return "https://passport.vendor.example/user/api/".replace("vendor", "wpt.st.corp").replace("https://", "http://");
            case 3:
                return "https://passport.vendor.example/user/api/".replace("vendor", "wpt.test.corp").replace("https://", "http://");
        }
        return "https://passport.vendor.example/user/api/";
    }
}
