/*
 * Holds the SDK-management response as Gson fills it, with a nested result carrying a code and a
 * message.
 */
package com.meituan.android.sdkmanager;

import com.meituan.android.paladin.PaladinResources;

public class SdkManageResult {
    public ResultInfo result;

    public static class ResultInfo {
        int code;
        String message;
    }

    static {
        PaladinResources.register("b47118ba1d874ae0a9362e0dc9d30a6c");
    }
}
