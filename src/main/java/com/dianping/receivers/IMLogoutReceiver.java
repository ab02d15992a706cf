/*
 * Listens for broadcasts and, only when the action is the merchant logout action and the shared
 * ChatKit instance reports that it is connected, disconnects that instance; every other broadcast
 * is ignored.
 */
package com.dianping.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.b;
import com.sankuai.xm.ui.ChatKit;

public class IMLogoutReceiver extends BroadcastReceiver {
    static {
        b.a("f7eec646307fd950f647df54a82649e1");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.dianping.merchant.logout".equals(intent.getAction()) && ChatKit.getInstance().isConnected()){
            ChatKit.getInstance().disconnect();
        }
    }

}
