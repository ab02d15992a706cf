package com.meituan.android.paycommon.lib.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/** The action bar of the pay screens: the screen's title with a way back, or the title alone. */
public class ActionBarConfigUtil {

    public static void configActionBar(ActionBarActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** A screen that is left only through its own button (a result page): no way back in the bar. */
    public static void configActionBarDisable(ActionBarActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }
}
