/*
 * Plays the ktv_jsdd_notify raw sound whenever a broadcast reaches this receiver; nothing in the
 * intent is read.
 */
package com.dianping.merchant.ktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class JSDDPushMessageReceiver extends BroadcastReceiver {

    static {
        b.a("21c12b5bb5aad28718253bc77f23e708");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Delegates to the shared MediaPlayerManager singleton and passes 1 as the repeat
        // argument.
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.ktv_jsdd_notify, 1);
    }
}
