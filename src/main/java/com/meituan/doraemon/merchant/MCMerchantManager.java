/*
 * Static entry point for merchant info. The request goes straight to the shared MCAccountManager
 * instance, which answers through the given callback.
 */
package com.meituan.doraemon.merchant;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.account.MCAccountManager;

public class MCMerchantManager {
    static {
        b.a("77f76bb4b6526a8ba5845df55354223c");
    }

    public static void getMerchantInfo(@NonNull IGetMerchantInfoCallback callback) {
        MCAccountManager.instance().getMerchantInfo(callback);
    }
}
