/*
 * Supplies a single process-wide monitor that reports page views and gives the base service the
 * device union id. getInstance builds the instance once from the application context, after
 * mapping the environment's app id through resolveAppId. getUnionid returns a cached or locally
 * stored id; when neither exists it starts an asynchronous fetch whose callback fills the field
 * for later calls.
 */
package com.dianping.picassoclient.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;
import com.meituan.android.paladin.PaladinResources;

public class PicassoMonitor extends BaseMonitorService implements MonitorReporter {

    private String unionid = "";

    static {
        PaladinResources.register("8e4bbfc63162c895bf48887d061e1970");
    }

    private PicassoMonitor(Context context, int floatAppId) {
        super(context, floatAppId);
    }

    /**
     * The application context is stored so the held instance does not pin the caller's context.
     * After the first call, every call returns that same instance whatever context it passes.
     */
    public static PicassoMonitor getInstance(Context context) {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new PicassoMonitor(context.getApplicationContext(), resolveAppId(context));
        }
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static PicassoMonitor instance;
    }

    /**
     * Maps environment app id 0 to 1 and 1 to 10; any other id passes through, so an id of 7
     * yields 7.
     */
    private static int resolveAppId(Context context) {
        PicassoEnvironment env = PicassoEnvironment.getPicassoEnvironment(context);

        switch (env.appID) {
            case 0:
                return 1;
            case 1:
                return 10;
            default:
                return env.appID;
        }
    }

    /**
     * A call made before the fetch callback has run can return an empty string, because only the
     * callback sets the field. The final check turns a null delivered by the callback into an
     * empty string.
     */
    @Override
    protected String getUnionid() {
        if (TextUtils.isEmpty(unionid)) {
            unionid = UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionIdFromLocal();
        }
        if (TextUtils.isEmpty(unionid)) {
            UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String s) {
                    unionid = s;
                }
            });
        }
        return unionid == null? "" : unionid;
    }

    @Override
    public void reportPv(String pageName, int pageType, int count, long duration) {
        pv(0, pageName, 0, 0,
                count, 0, (int)duration, pageType);
    }
}
