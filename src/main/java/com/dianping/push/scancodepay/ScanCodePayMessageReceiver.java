/*
 * Plays the scancodepay raw sound with a count of 1 through the shared SoundPlayer singleton for
 * every broadcast received. Neither the action nor the extras of the intent are looked at.
 */
package com.dianping.push.scancodepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

/**
 * 扫码支付推送消息接收
 */
public class ScanCodePayMessageReceiver extends BroadcastReceiver {
    static {
        b.a("9ce62f6dd7b8c5a43e8fd30ded84a2c3");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //加载提示语
        SoundPlayer.getInstance().playRepeated(context, R.raw.scancodepay, 1);
    }
}
