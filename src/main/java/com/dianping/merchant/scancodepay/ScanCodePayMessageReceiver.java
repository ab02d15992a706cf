/*
 * Broadcast receiver that plays the bundled scancodepay sound through the shared
 * MediaPlayerManager each time any broadcast reaches it, ignoring the intent's contents.
 */
package com.dianping.merchant.scancodepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class ScanCodePayMessageReceiver extends BroadcastReceiver {

    static {
        b.a("4bfdf77d999f1d504a58b051fb0e0b86");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.scancodepay, 1);
    }
}
