package com.dianping.autotest.helper;

import android.content.Context;

import com.dianping.autotest.MockStorage;

/**
 * Whether an automated test runs against the mock server, and the prefix that puts a request
 * through it (the mock server's address).
 */
public class AutoTestHelper {

    public static boolean isEnabled(Context context) {
        return MockStorage.INSTANCE.getMockSwitch(context);
    }

    public static String getPrefix(Context context) {
        return MockStorage.INSTANCE.getMockUrl(context);
    }
}
