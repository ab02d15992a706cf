/*
 * Plays a review notification sound for push broadcasts. The good-review sound plays when the
 * action is the KOUBEI.GOOD action, and the bad-review sound plays for any other action.
 */
package com.dianping.merchant.reputation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

public class KoubeiPushMessageReceiver extends BroadcastReceiver {
    static {
        b.a("1844f0a093f047f81f30764c9db5d08c");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // getAction() is dereferenced directly, so the intent must carry an action.
        if (intent.getAction().equals("com.dianping.dpmerchant.action.push.KOUBEI.GOOD")) {
            MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.koubei_good_notify, 1);
        } else {
            MediaPlayerManager.getInstance().startPlayRepeat(context, R.raw.koubei_bad_notify, 1);
        }
    }
}
