/*
 * Switches network request mocking on and off through NVAppMockManager and keeps the setting
 * aligned across processes. After a successful registration the mock URL is saved in
 * MCCacheManager storage under mockUrl. init re-registers whatever was stored, and an empty stored
 * value disables mocking. The main process changes the setting and calls
 * sendMockRegisterBroadcast, while mini-app processes register MCMockRegisterReceiver in init and
 * apply what it receives.
 */
package com.meituan.doraemon.debugpanel.mock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;

public class MCMockHelper {
    public static final String EXTRA_MOCK_ENABLE = "mockEnable";
    public static final String EXTRA_MOCK_URL = "mockUrl";

    static {
        b.a("77c80ba7217fb6d1351aaaa41d186e32");
    }

    public static void init(Context context) {
        try {
            // Runs in the main process only in debug builds, and in every mini-app process. Only
            // mini-app processes listen for the broadcast the main process sends.
            if ((MCDebug.isDebug() && MCProcessManager.isMainProcess(context)) || MCProcessManager.isMiniAppProcess(context)) {
                MCMockHelper.registerMock(MCCacheManager.getDefaultInstance().getStorage(EXTRA_MOCK_URL, ""));
                if (MCProcessManager.isMiniAppProcess(context)) {
                    MCMockHelper.registerMockRegisterBroadcast(MCEnviroment.getAppContext());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void registerMock(final String mockUrl) {
        if (TextUtils.isEmpty(mockUrl)) {
            disableMock();
            return;
        }
        // The outcome arrives through the callback. On success the library is put in debug mode,
        // mocking is enabled and the URL is saved for init. On failure mocking is turned off and
        // the saved URL is dropped.
        NVAppMockManager.instance().registerMock(mockUrl, new NVAppMockManager.RegisterCallback() {
            @Override
            public void success() {
                NVGlobal.setDebug(true);
                NVAppMockManager.instance().mock(true);
                MCCacheManager.getDefaultInstance().setStorage(EXTRA_MOCK_URL, mockUrl);
            }

            @Override
            public void failed(String msg) {
                NVAppMockManager.instance().mock(false);
                MCCacheManager.getDefaultInstance().removeStorage(EXTRA_MOCK_URL);
            }
        });
    }

    public static void disableMock() {
        NVGlobal.setDebug(false);
        NVAppMockManager.instance().mock(false);
        MCCacheManager.getDefaultInstance().removeStorage(EXTRA_MOCK_URL);
    }

    public static void registerMockRegisterBroadcast(Context context) {
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter(MCMockRegisterReceiver.MC_MOCK_REGISTER_RECEIVER_ACTION);
            BroadcastReceiver receiver = new MCMockRegisterReceiver();
            // From Android 13 a runtime receiver must declare whether it is exported; not exported
            // limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }

    public static void sendMockRegisterBroadcast(Context context, boolean mockEnable, String mockUrl) {
        if (context != null) {
            Intent intent = new Intent(MCMockRegisterReceiver.MC_MOCK_REGISTER_RECEIVER_ACTION);
            // Restricting the broadcast to this package keeps it inside the app.
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_MOCK_ENABLE, mockEnable);
            intent.putExtra(EXTRA_MOCK_URL, mockUrl);
            context.sendBroadcast(intent);
        }
    }
}
