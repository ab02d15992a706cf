/*
 * Holds the business id string used to tag daily report print tasks submitted to the printer pool.
 */
package com.dianping.merchant.hui;

import com.meituan.android.paladin.b;

public class HuiConstants {
    public static final String PRINT_BIZ_ID = "com.dianping.dpmerchant.action.push.HUIDAILYREPORTPRINT";

    static {
        b.a("16913b23a22e53d12a4497dd2b4967b1");
    }
}
