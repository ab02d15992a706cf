/*
 * Keeps at most one PublishReceiver registered per process for the action that
 * PublishPayloadHelper.publish broadcasts, and removes it again on unregister.
 */
package com.sankuai.meituan.android.knb.multiprocess;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class PublishReceiverRegistry {

    private static PublishReceiver receiver = null;

    static {
        com.meituan.android.paladin.b.a("bc85f304a14a6a76d4ea6121b368ed3d");
    }

    public static boolean register(Context context) {
        try {
            // Returns false without registering when the feature is off, a receiver already exists
            // or context is null, so repeated calls add no second receiver.
            if (!PublishPayloadHelper.isEnabled() || receiver != null || context == null)
                return false;

            receiver = new PublishReceiver();
            IntentFilter filter = new IntentFilter("knb.multiprocess");
            // From API 33 (TIRAMISU) the not-exported flag blocks broadcasts from other apps.
            // Before that, senders must hold a permission named after this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            return true;
        } catch (Throwable e) {
            // ignore
            receiver = null;
        }
        return false;
    }

    public static void unregister(Context context) {
        if (context == null || receiver == null)
            return;

        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            // ignore
        }

        // Cleared even when unregisterReceiver threw, so register can run again afterwards.
        receiver = null;
    }
}
