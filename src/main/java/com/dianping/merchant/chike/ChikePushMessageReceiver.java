/*
 * Plays the chike sound on each broadcast it receives, without reading the intent's contents.
 */
package com.dianping.merchant.chike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class ChikePushMessageReceiver extends BroadcastReceiver {

	static {
		b.a("dc25cdb15649f3a9c069a011af198cc1");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaPlayerManager.getInstance().startPlayRepeat(context, com.dianping.dppos.R.raw.chike, 1);
		
	}
}
