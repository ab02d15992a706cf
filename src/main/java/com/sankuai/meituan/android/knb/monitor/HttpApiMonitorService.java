/*
 * Lazily creates one shared monitor service, bound to an app id, that reports the environment's
 * UUID as its union id. The app id defaults to 10. initAppId only affects instances created
 * afterwards, so call it before the first getInstance or after releaseInstance.
 */
package com.sankuai.meituan.android.knb.monitor;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;

public final class HttpApiMonitorService extends BaseMonitorService {
    /**
     * 使用 getInstance(Context context, int appId) 方法来获取实例
     */
    @Deprecated
    public static HttpApiMonitorService getInstance(Context context) {
        // Falls back to the app id last set through initAppId, which is 10 by default.
        return getInstance(context, meituanAppId);
    }

    public static HttpApiMonitorService getInstance(Context context, int appId) {
        if (mInstance == null) {
            synchronized (HttpApiMonitorService.class) {
                // The second check, under the lock, stops two racing threads from each building an
                // instance. The volatile field makes the built instance visible to the unlocked
                // first check.
                if (mInstance == null) {
                    mInstance = new HttpApiMonitorService(context, appId);
                }
            }
        }
        return mInstance;
    }

    public static void initAppId(int appId) {
        meituanAppId = appId;
    }

    public static void releaseInstance() {
        mInstance = null;
    }

    static {
        b.a("186a16619b9d5fe441ec3f380a1d4f39");
    }

    private static int meituanAppId = 10;
    private static volatile HttpApiMonitorService mInstance;

    public static final int WEBVIEW_ERROR_OFFSET = -600;
    public static final int WEBVIEW_SSL_ERROR_OFFSET = -699;

    private HttpApiMonitorService(Context context, int appId) {
        super(context, appId);
    }

    @Override
    protected String getUnionid() {
        // Returns an empty string when no environment is registered.
        if (KNBWebManager.getEnvironment() != null)
            return KNBWebManager.getEnvironment().getUUID();
        return "";
    }

    /**
     * Maps https to 8, and http or anything else, including null, to 0; the match ignores case.
     */
    private int getHttpTunnel(String protocol) {
        if ("http".equalsIgnoreCase(protocol)) {
            return 0;
        } else if ("https".equalsIgnoreCase(protocol)) {
            return 8;
        }
        return 0;
    }
}
