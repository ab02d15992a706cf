package com.meituan.android.cashier.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pay SDK's own settings file (whether the card scanner's data was set up, what the pay
 * settings last showed).
 */
public final class SharedPreferenceUtils {

    private static final String DATA_PREFERENCES = "cashier_data";

    private SharedPreferenceUtils() {
    }

    public static SharedPreferences getDataSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(DATA_PREFERENCES, Context.MODE_PRIVATE);
    }
}
