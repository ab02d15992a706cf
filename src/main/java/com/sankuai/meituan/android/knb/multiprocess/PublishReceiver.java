/*
 * Receives payloads broadcast by PublishPayloadHelper.publish and drops those without a pid or
 * sent from this same process. It parses the rest back into a JSONObject and passes it to
 * JsEventDispatcher.publish in this process.
 */
package com.sankuai.meituan.android.knb.multiprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.dianping.titans.js.JsEventDispatcher;

import org.json.JSONObject;

public class PublishReceiver extends BroadcastReceiver {
    static {
        com.meituan.android.paladin.b.a("bba0b77a425d6c39f6e3e334e3f0e710");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The pid check keeps a process from dispatching a broadcast it sent itself; -1 is only a
        // fallback, since hasExtra has already passed.
        if (intent == null || !intent.hasExtra("pid") || intent.getIntExtra("pid", -1) == Process.myPid())
            return;

        String payload = intent.getStringExtra("publish");
        if (TextUtils.isEmpty(payload))
            return;

        JSONObject data = null;

        // Malformed JSON leaves data null, so the broadcast is dropped quietly.
        try {
            data = new JSONObject(payload);
        } catch (Throwable e) {
            // ignore
        }

        if (data == null)
            return;

        JsEventDispatcher.publish(data);
    }
}
