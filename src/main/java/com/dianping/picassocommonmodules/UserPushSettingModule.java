/*
 * Exposes two bridge methods to script code: getSetting reports whether the app may post
 * notifications, and openSetting opens the system details screen for this app.
 */
package com.dianping.picassocommonmodules;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationManagerCompat;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;

import org.json.JSONObject;

/**
 * Picasso通知权限的一个简单的封装
 */
@PCSBModule(name = "userPushSetting", isExported = true)
@Keep
public class UserPushSettingModule {

    static {
        com.meituan.android.paladin.b.a("4bcff8f62ce89b7e826703f24a18d170");
    }

    @PCSBMethod(name = "getSetting")
    @Keep
    public void getSetting(com.dianping.picassocontroller.vc.PicassoHost picassoHost, JSONObject params, final com.dianping.picassocontroller.bridge.PicassoCallback callback) {
        // Queried through the application context rather than the host's own context.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(picassoHost.getContext().getApplicationContext()).areNotificationsEnabled();
        JSONObject result = new JSONObject();

        try {
            // Encoded as an integer under the key setting, 1 when enabled and 0 when blocked; a
            // put failure is only logged, so the callback still gets an object, possibly empty.
            result.put("setting", areNotificationsEnabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.onComplete(result);
    }

    @PCSBMethod(name = "openSetting")
    @Keep
    public void openSetting(com.dianping.picassocontroller.vc.PicassoHost picassoHost) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI built from this app's own package name tells the settings screen which
        // app to show.
        intent.setData(Uri.fromParts("package", picassoHost.getContext().getApplicationInfo().packageName, null));
        picassoHost.getContext().startActivity(intent);
    }
}
