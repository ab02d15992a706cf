/*
 * Monitor service that tags its reports with the device's push token. getUnionid reads that token
 * through the context saved at construction, so the token is fetched again on each call rather
 * than fixed when the service is built.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

public class PushMonitorService extends BaseMonitorService {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_SEND_FAIL = -154;
    public static final int CODE_NO_DPPUSH_TOKEN = -901;
    public static final int CODE_SERVICE_REJECT = -999;
    public static final int CODE_READ_FAIL = -156;
    public static final int CODE_TIMEOUT = -151;
    public static final int CODE_BREAK = -152;
    public static final int CODE_UNKNOWN_ERROR = -170;
    private final Context mContext;

    public PushMonitorService(Context context) {
        // Without an explicit app id, the base service is given 1.
        super(context, 1);
        mContext = context;
    }

    public PushMonitorService(Context context, int appid) {
        super(context, appid);
        mContext = context;
    }

    @Override
    protected String getUnionid() {
        return Push.getToken(mContext);
    }
}
