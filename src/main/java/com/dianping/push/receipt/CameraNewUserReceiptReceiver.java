/*
 * Plays the camera_new_user_receipt raw sound with a count of 1 through the shared SoundPlayer
 * singleton each time a broadcast arrives. Neither the action nor the extras of the intent are
 * read.
 */
package com.dianping.push.receipt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class CameraNewUserReceiptReceiver extends BroadcastReceiver {
    static {
        b.a("f03df48cec3edc12c6a445adcdc208da");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.camera_new_user_receipt, 1);
    }

}
