/*
 * Declares an activity that adds nothing to MerchantActivity beyond a static initializer call.
 */
package com.dianping.activity;

import com.dianping.base.activity.MerchantActivity;
import com.meituan.android.paladin.b;

public class HaidilaoMainActivity extends MerchantActivity {
    static {
        b.a("2c4b4e1404d832594dfe107226db598c");
    }
}
