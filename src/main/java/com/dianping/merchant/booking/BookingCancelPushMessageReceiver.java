/*
 * Plays the booking_cancel sound on each broadcast, without reading the intent's contents.
 */
package com.dianping.merchant.booking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class BookingCancelPushMessageReceiver extends BroadcastReceiver {

	static {
		b.a("e303771ff9443726dfb579e9088a50b1");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaPlayerManager.getInstance().startPlayRepeat(context, com.dianping.dppos.R.raw.booking_cancel, 1);
	}
}
