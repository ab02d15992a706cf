package com.dianping.autotest.lyrebird;

import android.content.Context;

import com.dianping.autotest.MockStorage;

/**
 * The debug panel's switch and address of the Lyrebird mock server, kept in MockStorage: while on,
 * debug builds send their requests through that address.
 */
public class LyrebirdHelper {

    public static boolean isEnabled(Context context) {
        return MockStorage.INSTANCE.getMockSwitch(context);
    }

    public static void setEnabled(Context context, boolean enabled) {
        MockStorage.INSTANCE.setMockSwitch(context, enabled);
    }

    public static String getAddress(Context context) {
        return MockStorage.INSTANCE.getMockUrl(context);
    }

    public static void setAddress(Context context, String address) {
        MockStorage.INSTANCE.setMocUrl(context, address == null ? "" : address);
    }
}
