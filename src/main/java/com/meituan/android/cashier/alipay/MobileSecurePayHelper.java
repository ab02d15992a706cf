package com.meituan.android.cashier.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether Alipay's app, which the Alipay app payment hands the order to, is installed.
 */
public class MobileSecurePayHelper {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private final Context context;

    public MobileSecurePayHelper(Context context) {
        this.context = context;
    }

    public boolean isMobileSpExist() {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
