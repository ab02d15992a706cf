/*
 * Plays the cosmetology_consult sound on each broadcast it receives, without reading the intent's
 * contents or extras.
 */
package com.dianping.merchant.cosmetology;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class CosmetologyConsultReceiver extends BroadcastReceiver {

    static {
        b.a("926bca840a75dd8a41780e78502878e1");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.cosmetology_consult, 1);
	}
}
