/*
 * Holds string constants for tagging PendingIntents by source: SOURCE is the key, and the two
 * SOURCE_ values name a reconnect intent or a check-alive intent.
 */
package com.dianping.base.push.pushservice;

import com.meituan.android.paladin.b;

public class Constants {

    // PendingIntent source
    public static final String SOURCE = "source";
    public static final String SOURCE_RECONNECT_PENDING_INTENT = "reconnect_pending_intent";
    public static final String SOURCE_CHECK_ALIVE_PENDING_INTENT = "check_alive_pending_intent";

    static {
        b.a("9990fa4780938487dc88fd29508f8eda");
    }
}
