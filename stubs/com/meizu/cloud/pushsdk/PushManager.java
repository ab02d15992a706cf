package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Stands in for the Meizu push SDK. Registration reaches the Meizu push service on Meizu phones
 * only; there is none here, so no push id comes back.
 */
public class PushManager {

    public static void register(Context context, String appId, String appKey) {
    }
}
