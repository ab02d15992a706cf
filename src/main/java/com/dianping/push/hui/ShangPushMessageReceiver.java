/*
 * Each broadcast first records a red-dot entry in RedDotManager, linking the child key "闪惠收银"
 * under "团购/闪惠". It then plays the pay raw sound with a count of 1. The intent itself is ignored.
 */
package com.dianping.push.hui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.utils.RedDotManager;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

import java.util.Calendar;

public class ShangPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("4895efe613d62eef599865cedcb00413");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Type is fixed at 3, and Version is the current millisecond timestamp as text, so each
        // broadcast supplies a fresh Version string unless two arrive within the same millisecond.
        DPObject redDotItem = new DPObject()
                .edit()
                .putInt("Type", 3)
                .putString("Version", "" + Calendar.getInstance().getTimeInMillis())
                .generate();
        RedDotManager.getInstance().addDependency("团购/闪惠", "闪惠收银", redDotItem);
        SoundPlayer.getInstance().playRepeated(context, R.raw.pay, 1);
    }

}
