/*
 * Process-wide monitoring service that reports named timings with a result code. One instance is
 * created lazily from the application context, using an app id mapped from the QB environment.
 * Reports carry a union id read from local storage or fetched in the background.
 */
package com.dianping.quakerbird.controller.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.quakerbird.QBEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;
import com.meituan.android.paladin.b;

public class CatMonitorService extends BaseMonitorService {

    private String mUnionId = "";

    static {
        b.a("206905e2f802598ea02775b5fb60b7a3");
    }

    private CatMonitorService(Context context, int appId) {
        super(context, appId);
    }

    /**
     * Synchronized, so only one instance is built; the first caller's application context is kept,
     * and contexts from later calls are ignored.
     */
    public static synchronized CatMonitorService instance(Context context) {
        if (Inner.instance == null) {
            Inner.instance = new CatMonitorService(context.getApplicationContext(), getAppId(context));
        }
        return Inner.instance;
    }

    /**
     * Maps QB app id 0 to 1 and 1 to 10; any other id is used unchanged.
     */
    private static int getAppId(Context context) {
        int qbAppId = QBEnvironment.getQBEnvironment(context).appID;
        int catAppId = qbAppId;
        switch (qbAppId) {
            case 0:
                catAppId = 1;
                break;
            case 1:
                catAppId = 10;
        }
        return catAppId;
    }

    @Override
    protected String getUnionid() {
        if (TextUtils.isEmpty(mUnionId)) {
            mUnionId = UnionIdHandler.getSingleInstance(QBEnvironment.globalContext).getUnionIdFromLocal();
        }
        if (TextUtils.isEmpty(mUnionId)) {
            // The fetch completes through a callback, so this call can still return an empty
            // string; a later call picks up the stored value.
            UnionIdHandler.getSingleInstance(QBEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String s) {
                    mUnionId = s;
                }
            });
        }
        return mUnionId == null ? "" : mUnionId;
    }

    /**
     * Only the name, result and cost carry data; every other field passed to pv is zero.
     */
    public void doMonitor(String name, int cost, int result) {
        pv(0L, name, 0, 0, result, 0, 0, cost);
    }

    private static class Inner {
        private static CatMonitorService instance = null;
    }
}
