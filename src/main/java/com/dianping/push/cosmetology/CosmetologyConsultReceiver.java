/*
 * Any delivered broadcast makes it play the cosmetology_consult raw sound by calling
 * SoundPlayer.playRepeated with 1 as the final argument; intent data is unused.
 */
package com.dianping.push.cosmetology;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

public class CosmetologyConsultReceiver extends BroadcastReceiver {
    static {
        b.a("589bca8503e33accc2dde3fc3e5d31c4");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().playRepeated(context, R.raw.cosmetology_consult, 1);
    }
}
