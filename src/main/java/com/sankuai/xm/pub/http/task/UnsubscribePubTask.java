/*
 * Sends one unsubscribe request for a public account and reports the outcome through
 * onUnsubscribeRes. Each run ends with one callback: the server's rescode when a body arrives,
 * otherwise 1. The task makes a single attempt and does not reschedule itself.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

public class UnsubscribePubTask implements Runnable {

    private PubInfoHelper mHelper = null;
    private long mPubId = 0;
    private long mUid = 0;
    private short mAppid = 0;
    private byte mDeviceType = 0;
    private String mCookie = null;
    private int mRetries = 0;

    public UnsubscribePubTask(PubInfoHelper pubInfoHelper, long pubid, long uid, short appid, byte devicetype, String cookie) {
        mHelper = pubInfoHelper;
        mPubId = pubid;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mCookie = cookie;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public void run() {
        unsubscribe(mPubId);
    }

    /**
     * The pubid argument builds the request body, while both callbacks report mPubId.
     */
    private void unsubscribe(long pubid) {
        try {
            String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 105);
            JSONObject json = new JSONObject();
            json.put("su", pubid);
            json.put("u", mUid);
            // keepAlive is a static HttpRequest setting, so it applies to every request made
            // through the library, not just this one.
            HttpRequest.keepAlive(true);

            String result = HttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Byte.toString(mDeviceType))
                    .send(json.toString())
                    .body();

            // Logged before parsing, so a reply without a readable rescode is still recorded.
            PubLog.log("UnsubscribePubTask.unsubscribe, url=" + url + ", json=" + json.toString() + ", uid=" + mUid + ", result=" + result);

            if (result != null) {
                JSONObjectWrapper dataObj = new JSONObjectWrapper(result);
                int rescode = dataObj.getInt("rescode");
                mHelper.onUnsubscribeRes(rescode, mPubId);
                // Returning here keeps the failure callback below from firing too.
                return;
            }
        } catch (Exception e) {
            PubLog.error("UnsubscribePubTask.unsubscribe, ex=" + e.toString());
        }

        // Reached on a null body or any exception, with code 1 and the same pub id.
        mHelper.onUnsubscribeRes(1, mPubId);
    }
}
