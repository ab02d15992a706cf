/*
 * Reacts to connectivity broadcasts. Once the active network is connected, it resubmits each
 * pending upload held by Dispatcher2 through NetworkLog.upload, then logs the network type.
 */
package com.dianping.networklog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
    NetworkInfoHelper monitor;

    static {
        com.meituan.android.paladin.b.a("3f54ed074020dba42094f98f567f7717");
    }

    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            try {
                // Created lazily from the context of the first broadcast and reused for later
                // ones.
                if (this.monitor == null) {
                    this.monitor = new NetworkInfoHelper(context);
                }

                NetworkInfo info = this.monitor.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    PendingSend[] pending = Dispatcher2.getInstance().getPendingTasks();
                    PendingSend[] tasks = pending;
                    int count = pending.length;

                    for(int index = 0; index < count; ++index) {
                        PendingSend task = tasks[index];
                        // Each pending send keeps its saved settings, except the sixth argument,
                        // which is forced to true.
                        NetworkLog.upload(task.files, task.dir, task.retry, task.type, task.channel, true, task.realtime, task.extra);
                    }

                    this.monitor.logNetworkInfo(info.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
