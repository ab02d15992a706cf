package com.meituan.android.wallet;

import android.content.Context;
import android.content.Intent;

import com.meituan.android.wallet.index.WalletActivity;

/** The wallet's entry for the app: opens the wallet's home. */
public final class WalletAPI {

    private WalletAPI() {
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, WalletActivity.class));
    }
}
