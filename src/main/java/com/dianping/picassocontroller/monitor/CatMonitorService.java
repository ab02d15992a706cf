/*
 * Monitoring service that reports metrics through BaseMonitorService, under an app id mapped from
 * the Picasso environment, and supplies a union id for those reports. One instance is created
 * lazily under the class lock. getUnionid first reads a locally stored id; if that is empty, it
 * starts an asynchronous fetch whose callback fills the cached field for later calls.
 */
package com.dianping.picassocontroller.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;
import com.meituan.android.paladin.b;

public class CatMonitorService extends BaseMonitorService {

    static {
        b.a("71758df1cd18e43ee8bcad8f7ce7a540");
    }

    private static class Inner {
        /**
         * Holder field, assigned only inside instance() while the class lock is held.
         */
        private static CatMonitorService instance;
    }

    private String mUnionId = "";

    private CatMonitorService(Context context, int appId) {
        super(context, appId);
    }

    public static synchronized CatMonitorService instance(Context context) {
        if (Inner.instance == null) {
            Inner.instance = new CatMonitorService(context.getApplicationContext(), getAppId(context));
        }
        return Inner.instance;
    }

    private static int getAppId(Context context) {
        int appId = PicassoEnvironment.getPicassoEnvironment(context).appID;
        // Remaps the environment's app id, for example 0 becomes 1 and 1 becomes 10, while any
        // other value such as 5 is passed through unchanged.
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
        if (TextUtils.isEmpty(this.mUnionId)) {
            this.mUnionId = UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionIdFromLocal();
        }
        // The callback may not have fired yet, so this call can still return an empty string, and
        // later calls return the fetched id once onCall has stored it.
        if (TextUtils.isEmpty(this.mUnionId)) {
            UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String unionId) {
                    CatMonitorService.this.mUnionId = unionId;
                }
            });
        }
        return (this.mUnionId == null ? "" : this.mUnionId);
    }

    public void doMonitor(String name, int retCode, int value) {
        // Forwards name, value and retCode to pv, with every other argument set to zero.
        this.pv(0L, name, 0, 0, value, 0, 0, retCode);
    }
}
