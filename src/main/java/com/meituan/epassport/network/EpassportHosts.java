/*
 * Holds two public constant arrays of five entries each: host names, and integer priorities listed
 * in the same order.
 */
package com.meituan.epassport.network;

public final class EpassportHosts {
    static {
        com.meituan.android.paladin.b.a("b730a00323b91bb8d9fe2a2982cb2036");
    }
    public static final String[] hosts = new String[]{
            "account.beta.example",
            "account-f.test.example",
            "account-f.dev.example",
            "account-f.st.example",
            "account.example",
    };

    public static final int[] hostPriorities = new int[]{
            4,
            5,
            3,
            2,
            1,
    };
}
