package com.meituan.epassport.libcore.network;

import com.meituan.android.paladin.PaladinResources;

public class ServerConfig {

    static {
        PaladinResources.register("4d1d49810344507a13d2fbebd7eb08c0");
    }

    public static final int[] RETRY_DELAYS = {10, 11, 12, 13};

    public static final String[] HOSTS = {
            // for BETA env
            "beta.auth.example",
            // for TEST env
            "test.auth.example",
            // for DEV env
            "dev.auth.example",
            // for ST env
            "st.auth.example",
            // for ONLINE env
            "auth.example"
    };

    public static final int[] PRIORITIES = {4, 5, 3, 2, 1};
}
