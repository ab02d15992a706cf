/*
 * Gives scripts page navigation. navigateTo opens a URL as a VIEW intent limited to this app's
 * package, on the host's main thread. pop finishes the host's activity. Neither method calls back.
 */
package com.dianping.picassomodule.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

/**
 * 跳转、回退相关
 */
@PCSBModule(name = "moduleNavigator", isExported = true)
public class PMNavigatorModule {
    static {
        PaladinResources.register("5b6de33865628fc9cf2dda9318421318");
    }

    @PCSBMethod
    public void navigateTo(final PicassoHost host, final JSONObject data, PicassoCallback callback) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An empty or missing "url" does nothing.
                if (TextUtils.isEmpty(data.optString("url"))) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Limits intent resolution to activities of this app, so a URL only another app
                // handles will not open here.
                intent.setPackage(host.getContext().getPackageName());
                // Wrapper hosts start the activity from their host fragment, and other hosts from
                // their context. The NEW_TASK flag is set in both cases.
                if (host instanceof PicassoHostWrapper) {
                    ((PicassoHostWrapper) host).getDynamicHost().getHostFragment().startActivity(intent);
                } else {
                    host.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on the calling thread, with no post to the main thread. The host must be a
     * PicassoVCHost.
     */
    @PCSBMethod
    public void pop(PicassoHost host, JSONObject data, PicassoCallback callback) {
        ((PicassoVCHost) host).finishActivity();
    }

}
