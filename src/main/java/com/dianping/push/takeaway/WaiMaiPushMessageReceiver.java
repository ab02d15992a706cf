/*
 * Calls SoundPlayer.play with the shortnotify raw sound, rather than playRepeated with a count,
 * once per broadcast. Neither the action nor the extras of the intent are looked at.
 */
package com.dianping.push.takeaway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;
import com.meituan.android.paladin.b;

/**
 * 外卖推送消息接收
 */
public class WaiMaiPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("1a997af7a8aaac4eb7c4fea7e1e9c42f");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundPlayer.getInstance().play(context, R.raw.shortnotify);
    }
}
