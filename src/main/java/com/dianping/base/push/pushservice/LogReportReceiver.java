/*
 * Takes a broadcast whose "message" extra is JSON, reads its "extra" object and passes that
 * object's "logdate" and "networkType" strings to LogReporter.report, with null as the middle
 * argument. A null intent or an empty message returns early.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.log.LogReporter;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class LogReportReceiver extends BroadcastReceiver {
    static {
        PaladinResources.record("7812c71a0458f51b0647197dfecebaf0");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String msg = intent.getStringExtra("message");
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // getJSONObject and getString throw on a missing key, so a partial payload reports
            // nothing and is only printed.
            JSONObject data = new JSONObject(msg).getJSONObject("extra");
            LogReporter.report(data.getString("logdate"), null, data.getString("networkType"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
