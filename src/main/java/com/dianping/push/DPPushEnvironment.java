/*
 * Supplies the push framework's PushEnvironment with this app's settings. These are the debug flag
 * from the app environment, the device id from the IMEI helper, the MAC address, notification icon
 * and color resources, and a default title and default click url.
 */
package com.dianping.push;

import android.content.Context;

import com.dianping.app.Environment;
import com.dianping.base.push.pushservice.PushEnvironment;
import com.dianping.dppos.R;
import com.dianping.util.DeviceUtils;
import com.dianping.util.network.NetworkUtils;
import com.meituan.android.paladin.b;

public class DPPushEnvironment extends PushEnvironment {

    private Context mContext;

    static {
        b.a("da5d4f412186748e4960133ea3fd7f5c");
    }

    public DPPushEnvironment(Context context) {
        // The stored context is not read by any method shown here.
        mContext = context;
    }

    @Override
    public boolean isDebug() {
        return Environment.isDebug();
    }

    @Override
    public String getDeviceId() {
        return DeviceUtils.imei();
    }

    @Override
    public String getMac() {
        return NetworkUtils.mac();
    }

    @Override
    public int getNotificationIcon() {
        return b.a(R.drawable.icon_dialog);
    }

    @Override
    public int getNotificationSmallIcon() {
        return b.a(R.drawable.icon_dialog);
    }

    @Override
    public int getNotificationWhiteIcon() {
        return b.a(R.drawable.icon_dialog);
    }

    @Override
    public int getNotificationIconBgColor() {
        // Returns a color resource id, not a color value. MerPushNotificationHelper resolves it
        // with getResources().getColor before use.
        return R.color.light_red;
    }

    @Override
    public String getNotificationTitle() {
        // Used by MerPushNotificationHelper as the title when a push message has no title field.
        return "点评管家";
    }

    @Override
    public String getNotificationUrl() {
        // Used as the click target when a push message has no url field.
        return "dpmer://home";
    }

}
