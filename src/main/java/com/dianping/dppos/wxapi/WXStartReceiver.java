/*
 * On any broadcast it receives, registers the app with WeChat through WXHelper. In debug builds it
 * first shows a short Toast.
 */
package com.dianping.dppos.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dianping.app.Environment;

public class WXStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Environment.isDebug()) {
            Toast.makeText(context, "weixin start", Toast.LENGTH_SHORT).show();
        }
        WXHelper.registerApp(context);
    }

}
