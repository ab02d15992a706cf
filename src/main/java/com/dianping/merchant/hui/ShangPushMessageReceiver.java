/*
 * On every broadcast, raises a red alert for a dependent module through RedAlertManager and plays
 * R.raw.pay once through MediaPlayerManager, passing 1 to startPlayRepeat; the intent is not read.
 */
package com.dianping.merchant.hui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.dianping.utils.RedAlertManager;
import com.meituan.android.paladin.b;

import java.util.Calendar;

public class ShangPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("42e320282ebd90fca75db56fc2a82874");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Type is fixed at 3, and Version is the current time in milliseconds as a string, so
        // broadcasts in different milliseconds produce different versions. The object is passed
        // with the two fixed module-name strings.
        DPObject objForHuidian = new DPObject().edit().putInt("Type",3)
                   .putString("Version",""+Calendar.getInstance().getTimeInMillis()).generate();
        RedAlertManager.getInstance().updateDependModuleRedAlert("团购/闪惠","闪惠收银",objForHuidian);
        MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.pay, 1);
    }
}
