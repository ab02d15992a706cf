/*
 * Holds the base URL constant for the steward verify service path.
 */
package com.dianping.merchant.t.consumereceipt.util;

import com.meituan.android.paladin.b;

public class PathUtil {

    static {
        b.a("7ae982c0dbb6e1675f09f5734761811c");
    }

    public static final String NEW_VERIFY_PATH = "https://service.example/steward/verify/";
}
