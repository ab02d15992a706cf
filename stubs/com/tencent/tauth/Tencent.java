package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the QQ open SDK (absent here): the entry its sign-in is asked through. No QQ app
 * can be reached on this host, so a sign-in ends at once with an error.
 */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ app not reachable", "app " + appId + ", scope " + scope));
        return -1;
    }
}
