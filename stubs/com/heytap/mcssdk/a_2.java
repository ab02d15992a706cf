package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.mcssdk.callback.PushCallback;

/**
 * Stands in for the OPPO (HeyTap) push SDK's client (the name its callers use). Push is supported
 * only where the OPPO push service app is installed, which it is not here; a registration on a
 * device without it is answered with a failure and no register id.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();
    private static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    private Context context;
    private PushCallback callback;

    public static a_2 a() {
        return INSTANCE;
    }

    /** Whether this device has the OPPO push service. */
    public static boolean c(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String p : SERVICE_PACKAGES) {
            try {
                pm.getPackageInfo(p, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return false;
    }

    /** Registers the app with its key and secret; the callback hears the result. */
    public void a(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context;
        this.callback = callback;
        e();
    }

    /** Asks for the register id again. */
    public void e() {
        if (callback != null && context != null && !c(context)) {
            callback.onRegister(-1, null);
        }
    }

    /** Asks the user to allow notifications; there is no OPPO push service to ask here. */
    public void g() {
    }
}
