/*
 * Process-wide monitor that sends request metrics through BaseMonitorService, using an app ID
 * remapped from the Picasso environment and a union ID resolved lazily.
 */
package com.dianping.picassoclient.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;
import com.meituan.android.paladin.b;

public class CatMonitorService extends BaseMonitorService implements Monitor {

    private String mUnionId = "";

    static {
        b.a("8e4bbfc63162c895bf48887d061e1970");
    }

    public static synchronized CatMonitorService instance(Context context) {
        // Created once under the class lock, using the application context so the singleton does
        // not keep the caller's context alive.
        if (Inner.instance == null) Inner.instance = new CatMonitorService(context.getApplicationContext(), getAppId(context));
        return Inner.instance;
    }

    private CatMonitorService(Context context, int appId) {
        super(context, appId);
    }

    private static int getAppId(Context context) {
        PicassoEnvironment environment = PicassoEnvironment.getPicassoEnvironment(context);
        int appId = environment.appID;
        // Environment ID 0 maps to 1 and 1 maps to 10; every other ID is passed through unchanged.
        switch (appId) {
            case 0:
                return 1;
            case 1:
                return 10;
            default:
                return appId;
        }
    }

    @Override
    protected String getUnionid() {
        if (TextUtils.isEmpty(mUnionId)) {
            mUnionId = UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionIdFromLocal();
        }
        // If the local lookup is empty, the asynchronous fetch fills the field only for later
        // calls, so this call still returns an empty string.
        if (TextUtils.isEmpty(mUnionId)) {
            UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String unionId) {
                    mUnionId = unionId;
                }
            });
        }
        return mUnionId == null ? "" : mUnionId;
    }

    @Override
    public void doMonitor(String url, int loadTime, int statCode, long size) {
        // Passes the URL as the command, with the status code, the size truncated to int, and the
        // load time; the remaining fields are zero.
        pv(0L,url,0,0,statCode,0,(int)size,loadTime);
    }

    private static class Inner {
        private static CatMonitorService instance;
    }
}
