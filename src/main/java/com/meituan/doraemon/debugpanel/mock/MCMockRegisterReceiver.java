/*
 * Receiver, registered in mini-app processes, that applies the mock setting broadcast by the main
 * process.
 */
package com.meituan.doraemon.debugpanel.mock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.b;

public class MCMockRegisterReceiver extends BroadcastReceiver {
    public static final String MC_MOCK_REGISTER_RECEIVER_ACTION = "com.meituan.doraemon.mcmockregisterreceiver";

    static {
        b.a("0c1a4d5c753cabe208df9bbece315482");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && MC_MOCK_REGISTER_RECEIVER_ACTION.equals(intent.getAction())) {
            // A missing mockEnable extra reads as false and disables mocking. A true flag with a
            // null or empty URL still ends in disableMock through registerMock.
            if (intent.getBooleanExtra(MCMockHelper.EXTRA_MOCK_ENABLE, false)) {
                String mockUrl = intent.getStringExtra(MCMockHelper.EXTRA_MOCK_URL);
                MCMockHelper.registerMock(mockUrl);
            } else {
                MCMockHelper.disableMock();
            }
        }
    }
}
