package com.meituan.epassport.network;

import com.meituan.android.paladin.b;

@SuppressWarnings("unused")
public class RestfulApiModule {

    static {
        b.a("f6cb79a462fccd4477882b795cfbd257");
    }

    public static final String RELEASE_URL = "https://auth.example";
    public static final String DEV_URL = "http://api.auth.dev.example";
    public static final String BETA_URL = "http://auth.beta.example";

    /**
     * Base URL in use; starts as RELEASE_URL and is changed only through setBetaEnv.
     */
    private static String URL = RELEASE_URL;

    public static void setBetaEnv(boolean isBeta) {
        if (isBeta){
            URL = DEV_URL;
        }else {
            URL = RELEASE_URL;
        }
    }

}
