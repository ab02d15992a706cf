/*
 * Keeps the time of the last pdd device-info collection in a BaseSharedPref store named
 * sec_mtg_settings, under the key pdd_lat.
 */
package com.meituan.android.common.mtguard.utils;

import android.content.Context;

import com.meituan.android.common.dfingerprint.store.BaseSharedPref;

public class MTGSharedPref extends BaseSharedPref {

    public MTGSharedPref(Context context) {
        super(context, "sec_mtg_settings");
    }

    public long getLastPDDTime() {
        return readLong("pdd_lat");
    }

    public void setPDDTime(long time) {
        writeLong("pdd_lat", time);
    }
}
