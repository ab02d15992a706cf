/*
 * A ShopBaseConfig that keeps its shop in its own preferences file.
 */
package com.dianping.base.entity;

import android.content.Context;

import com.meituan.android.paladin.b;

public class ShopConfig extends ShopBaseConfig {

    static {
        b.a("ef05479a1efa7d95502fb0131075c18c");
    }

    public ShopConfig(Context context) {
        super(context, "MP2014DS10UIRE10GL");
    }
}
