/*
 * Refreshes the launcher badge with the unread message count when the message-count refresh
 * broadcast arrives. onReceive keeps the context and sends a POST through the application's "mapi"
 * service, with this receiver as the handler. onRequestFinish later reads the count from the
 * response and passes it to AppBadgeUtil, so the stored context must already be set when that
 * callback runs.
 */
package com.dianping.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.utils.AppBadgeUtil;
import com.meituan.android.paladin.b;

/**
 * 商户通app角标set广播
 *
 */
public class LauncherBadgeReceiver extends BroadcastReceiver implements RequestHandler<MApiRequest, MApiResponse> {

    private MApiService mApiService;
    private MApiRequest updateLauncherBadgeReq;
    /**
     * Kept from onReceive because the badge is set later, in the request callback, which gets no
     * context of its own.
     */
    private Context mContext;

    static {
        b.a("9eadac9cceb58100ac5069146e586464");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        // Any other action, or a null one, is ignored and no request is sent.
        if (action != null && action.equals("com.dianping.dppos.main.msgCountRefresh")) {
            Uri.Builder uri = Uri.parse("https://apie.dianping.com/merchant/index/unreadmessagecount.mp")
                    .buildUpon();
            updateLauncherBadgeReq = BasicMApiRequest.mapiPost(uri.toString());
            mApiService = (MApiService) DPApplication.instance().getService("mapi");
            mApiService.exec(updateLauncherBadgeReq, this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        updateLauncherBadgeReq = null;
        // A result of any other type leaves the badge unchanged.
        if (response.result() instanceof DPObject) {
            DPObject dpObj = (DPObject) response.result();
            int count = dpObj.getInt("UnReadMessageCount");
            // Negative counts leave the badge as it is. Anything at or above 99 is shown as 99, so
            // 150 becomes 99 while 12 stays 12.
            if (count >= 0) {
                count = count >= 99 ? 99 : count;
                AppBadgeUtil.setBadge(mContext, count);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        updateLauncherBadgeReq = null;
    }
}
