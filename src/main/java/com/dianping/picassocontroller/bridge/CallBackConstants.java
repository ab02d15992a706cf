/*
 * Holds the status strings that PCSCallback sends to JavaScript to mark a callback as finished,
 * still running, failed or an action.
 */
package com.dianping.picassocontroller.bridge;

import com.meituan.android.paladin.b;

public class CallBackConstants {
    public static final String SUCCESS_STATUS = "success_next";
    public static final String COMPLETE_STATUS = "success_complete";
    public static final String FAIL_STATUS = "fail";
    public static final String ACTION_STATUS = "action";

    static {
        b.a("6ed2334a07634bfe241873611d4ebb53");
    }
}
