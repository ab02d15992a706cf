/*
 * Lazily creates one shared instance of the shop configuration store, backed by the
 * BANKCARDSHOPLIST file.
 */
package com.dianping.merchant.t.bankcard.utils;

import android.content.Context;

import com.dianping.base.entity.ShopBaseConfig;
import com.meituan.android.paladin.b;

public class BankcardShopConfig extends ShopBaseConfig {
    private BankcardShopConfig(Context context) {
        // The application context is kept rather than the caller's, so the shared instance does
        // not hold on to an activity.
        super(context.getApplicationContext(), SHOP_CONFIG_FILE);
    }

    private static BankcardShopConfig bankcardShopConfig = null;
    private static final String SHOP_CONFIG_FILE = "BANKCARDSHOPLIST";

    static {
        b.a("0d7a7f472f557b44810dc3a5caa5688d");
    }

    public static BankcardShopConfig getBankcardShopConfig(Context context) {
        if (bankcardShopConfig == null)
            bankcardShopConfig = new BankcardShopConfig(context);
        return bankcardShopConfig;
    }

}
