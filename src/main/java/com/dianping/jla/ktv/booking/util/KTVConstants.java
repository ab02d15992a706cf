/*
 * Holds one shared constant, a base HTTPS host string, in a final class.
 */
package com.dianping.jla.ktv.booking.util;

import com.meituan.android.paladin.b;

public final class KTVConstants {
    public static final String MAPI_HOST = "https://service.example/";

    static {
        b.a("5ed9530a42dc45c4b00c0e240b552ef2");
    }
}
