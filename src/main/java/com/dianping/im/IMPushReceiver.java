/*
 * Receives broadcasts and does nothing with them, since onReceive is empty.
 */
package com.dianping.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
