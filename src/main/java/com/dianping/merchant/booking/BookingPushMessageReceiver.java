/*
 * Plays the booking sound on each broadcast it receives, without reading the intent's contents.
 */
package com.dianping.merchant.booking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class BookingPushMessageReceiver extends BroadcastReceiver {

	static {
		b.a("5578ac89238b15eb27bec708ddb6e336");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaPlayerManager.getInstance().startPlayRepeat(context, com.dianping.dppos.R.raw.booking, 1);
		
	}
}
