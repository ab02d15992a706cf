package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * The tokens the vendor push channels gave this device, one per channel (StatisticsProtocol's
 * channel numbers), kept in the push service's store.
 */
public class ThirdPartyTokenManager {

    public static String getThirdToken(Context context, int channel) {
        return PreferenceStore.getInstance(context).getString("thirdToken" + channel, "");
    }

    public static void saveThirdToken(Context context, int channel, String token) {
        PreferenceStore.getInstance(context).putString("thirdToken" + channel, token == null ? "" : token);
    }
}
