/*
 * Fetches offline read-sync state from a given timestamp over HTTP and passes it to the offline
 * helper's onOffLineSyncRead. The response's data.sync_data is Base64-decoded and unmarshalled
 * into a PPubSyncRead; a missing value gives a null proto with code 0. Each callback also says
 * whether this is the first attempt (mRetries == 0). A missing body or an exception reports code 1
 * and re-posts the same instance after 1000, 3000 and 5000 ms, at most three times; a non-zero
 * rescode is reported without a retry.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.pub.PPubSyncRead;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

/**
 * 从小兔服务器拉取离线已读
 */
public class PullOfflineSyncReadTask implements Runnable {
    private PubMgr mPubMgr  = null;
    private long mUid       = 0;
    private short mAppid    = 0;
    private int mDeviceType = 0;
    private String mCookie  = null;
    private long mStamp     = 0; // 拉取同步已读的起始时间戳

    /**
     * Number of retries already scheduled; it also tells the callback whether this run is the
     * first attempt.
     */
    private int mRetries = 0;
    private int[] retry_times = {1000, 3000, 5000};

    public PullOfflineSyncReadTask(PubMgr mgr, long uid, short appid, int dt, String cookie, long stamp){
        mPubMgr = mgr;
        mUid = uid;
        mAppid = appid;
        mDeviceType = dt;
        mCookie = cookie;
        mStamp = stamp;
    }

    @Override
    public void run() {
        pullOffLineSyncRead();
    }

    // 拉取离线同步已读，失败时延迟重试
    private void pullOffLineSyncRead() {
        String url = HttpConst.getUrl(mPubMgr.getSDK().getLoginSDK().getUseTestEnv(), 112);
        String result = null;

        // Both events are logged on every attempt, retries included; the second is given the uid
        // as a string.
        LogRecordUtils.logEvent("pbscst");
        LogRecordUtils.asyncLogEventStart("pbscss", String.valueOf(mUid));

        try {
            JSONObject json = new JSONObject();
            // The body carries only the start timestamp; user, app, device type and cookie travel
            // as headers.
            json.put("ts", mStamp);

            PubLog.log("PullOfflineSyncReadTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", mDeviceType)
                    .send(json.toString())
                    .body();

            // 判断返回值
            if (result != null) {
                PubLog.log("PullOfflineSyncReadTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) { // 成功
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");

                    String sync_data = dataObj.getString("sync_data");
                    // A null sync_data still counts as success and is reported as code 0 with no
                    // proto.
                    if(sync_data == null) {
                        // 没有数据
                        mPubMgr.getOffLineMsgHelper().onOffLineSyncRead(0, null, (mRetries == 0));
                        return;
                    }

                    byte[] syncBuf = Base64.decode(sync_data, Base64.DEFAULT);
                    if(syncBuf != null) {

                        PPubSyncRead proto = new PPubSyncRead();
                        proto.unmarshall(syncBuf);

                        mPubMgr.getOffLineMsgHelper().onOffLineSyncRead(0, proto, (mRetries == 0));
                        return;
                    }

                    // 没有数据
                    mPubMgr.getOffLineMsgHelper().onOffLineSyncRead(0, null, (mRetries == 0));
                    return;
                }

                // A server error is reported with its rescode and is not retried; only a missing
                // body or an exception reaches the retry below.
                mPubMgr.getOffLineMsgHelper().onOffLineSyncRead(rescode, null, (mRetries == 0));
                return;
            }
        }
        catch (Exception e) {
            PubLog.error("PullOfflineSyncReadTask.run, e=" + e.getMessage());
        }

        // The failure callback fires on every failed attempt, including those that schedule a
        // retry; after the third retry fails, it is the last thing done.
        mPubMgr.getOffLineMsgHelper().onOffLineSyncRead(1, null, (mRetries == 0));
        if (mRetries < 3) {
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
            PubLog.error("PullOfflineSyncReadTask.mRetries=" + mRetries);
        }
    }

    private int getRetryDelay(int retry) {
        if(retry < 2)
            return retry_times[retry];
        else
            return retry_times[2];
    }
}
