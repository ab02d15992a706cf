package com.meituan.android.cashier.payer;

import android.app.Activity;

import com.meituan.android.cashier.model.params.PayParams;

/**
 * One way of paying the trade the cashier was opened for: it is handed the trade's parameters and
 * the charge the pay server's answer names for it (a WeChat charge's JSON, a pay page's URL, ...).
 */
public abstract class Payer {

    public abstract void execute(Activity activity, PayParams params, String chargePojo);
}
