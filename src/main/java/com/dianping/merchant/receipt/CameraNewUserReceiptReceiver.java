/*
 * Answers any broadcast by playing the camera new-user receipt sound through the shared
 * MediaPlayerManager, with a repeat argument of 1. The intent's action and extras are ignored.
 */
package com.dianping.merchant.receipt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class CameraNewUserReceiptReceiver extends BroadcastReceiver {
    static {
        b.a("ea607440e50d631649e56c3927e99b48");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.camera_new_user_receipt, 1);
    }
}
