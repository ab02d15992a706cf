/*
 * Fetches the offline read-sync state newer than a given stamp over HTTP and reports it to the IM
 * manager's offline message helper. A run posts {"ts": stamp} and reads the Base64 sync_data field
 * of the response. It unmarshals that into a PIMSyncRead and hands it to onOffLineSyncRead
 * together with the response code and a flag that is true only on the first attempt. A null body
 * or an exception reports code 1 and reposts this instance, up to three times, after 1 s, 3 s and
 * 5 s.
 */
package com.sankuai.xm.im.http.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.proto.im.PIMSyncRead;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class PullOfflineSyncReadTask implements Runnable {
    private IMMgr mImMgr = null;    //imsdk对象
    private long mUid = 0;          //用户id
    private short mAppid = 0;
    private int mDeviceType = 0;        //设备类型
    private String mCookie = null;
    /**
     * Sent as ts in the request body; it is set once and unchanged across retries.
     */
    private long mStamp = 0;
    /**
     * Also drives the first-attempt flag passed to the helper: it is true only while this is 0.
     */
    private int mRetries = 0;

    private int[] retry_times = {1 * 1000,  3 * 1000, 5 * 1000};
    
    public PullOfflineSyncReadTask(IMMgr imMgr, long uid, short appid, int deviceType, String cookie, long stamp) {
        this.mImMgr = imMgr;
        this.mUid = uid;
        this.mAppid = appid;
        this.mDeviceType = deviceType;
        this.mCookie = cookie;
        this.mStamp = stamp;
    }

    @Override
    public void run() {
        pullOffLineSyncRead();
    }

    private void pullOffLineSyncRead() {
        String url = HttpConst.getUrl(mImMgr.getSDK().getLoginSDK().getUseTestEnv(), 202);
        //埋点
        LogRecordUtils.logEvent("imscst");
        //异步开始记录延迟
        LogRecordUtils.asyncLogEventStart("imscss", String.valueOf(mUid));
        try {
            JSONObject json = new JSONObject();
            json.put("ts", mStamp);
            IMLog.log("PullOfflineSyncReadTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
            HttpRequest.keepAlive(true);
            // Blocks for at most 5 s to connect and 5 s to read; an I/O failure throws and goes to
            // the catch.
            String result = HttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", mDeviceType)
                    .send(json.toString())
                    .body();
            if (result != null) {
                IMLog.log("PullOfflineSyncReadTask.run, result=" + result);
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    JSONObjectWrapper data = jwrap.getJsonObjectWrapper("data");
                    String sync_data = data.getString("sync_data");
                    // A success without sync_data still calls back with code 0 and a null proto,
                    // so the helper hears about every successful attempt.
                    if (sync_data == null) {
                        mImMgr.getOfflineMsgHelper().onOffLineSyncRead(0, null, mRetries == 0);
                        return;
                    }
                    // Malformed Base64 throws IllegalArgumentException, which the catch turns into
                    // a failed attempt with code 1.
                    byte[] syncBuf = Base64.decode(sync_data, Base64.DEFAULT);
                    if (syncBuf != null) {
                        PIMSyncRead proto = new PIMSyncRead();
                        proto.unmarshall(syncBuf);
                        mImMgr.getOfflineMsgHelper().onOffLineSyncRead(0, proto, mRetries == 0);
                        return;
                    }
                    mImMgr.getOfflineMsgHelper().onOffLineSyncRead(0, null, mRetries == 0);
                    return;
                } else {
                    // A non-zero rescode is passed straight to the helper and is not retried.
                    mImMgr.getOfflineMsgHelper().onOffLineSyncRead(rescode, null, mRetries == 0);
                    return;
                }
            }
        } catch (Exception e) {
            IMLog.error("PullOfflineSyncReadTask.run, e=" + e.getMessage());
        }
        // Reached on a null body or an exception. The helper is called on every failed attempt,
        // and its last argument is true only for the first try.
        mImMgr.getOfflineMsgHelper().onOffLineSyncRead(1, null, mRetries == 0);
        // After three retries no further attempt is made; the last failure callback is the final
        // report.
        if(mRetries < 3) {
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
            IMLog.error("PullOfflineSyncReadTask.mRetries=" + mRetries);
        }
    }

    /**
     * Counts 0 and 1 give 1000 and 3000 ms, and anything higher gives 5000 ms.
     */
    private int getRetryDelay(int count) {
        return count < 2 ? retry_times[count] : retry_times[2];
    }
}
