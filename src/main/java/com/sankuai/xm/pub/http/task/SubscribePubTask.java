/*
 * Subscribes the user to one public account over HTTP and reports the server's answer through
 * onSubscribeRes. subscribe posts the account id as su and the user id as u to the endpoint for
 * code 104. It sends the same identity headers and uses 5-second connect and read timeouts.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

public class SubscribePubTask implements Runnable {
    private PubInfoHelper 		mHelper                = null;
    private long				mPubId				   = 0;
    private long				mUid				   = 0;
    private short 				mAppid				   = 0;
    private byte 				mDeviceType			   = 0;
    private String			    mCookie            	   = null;
    private int					mRetries			   = 0;

    public SubscribePubTask(PubInfoHelper helper, long pubid, long uid, short appid, byte devicetype, String cookie) {
        mHelper = helper;
        mPubId = pubid;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mCookie = cookie;
    }

    @Override
    public void run() {
        subscribe(mPubId);
    }

    /**
     * 关注公众号
     */
    private void subscribe(long pubid) {
        try {
            // The host depends on the login SDK's test-environment flag at the moment the task
            // runs.
            String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 104);

            JSONObject json = new JSONObject();
            json.put("su", pubid);
            json.put("u", mUid);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).
                    connectTimeout(5000).readTimeout(5000).
                    header("Content-Type", "application/json").
                    header("charset", "utf-8").
                    header("u", Long.toString(mUid)).
                    header("ck", mCookie).
                    header("ai", Short.toString(mAppid)).
                    header("dt", Byte.toString(mDeviceType)).
                    send(json.toString()).
                    body();

            PubLog.log("SubscribePubTask.subscribe, url="+url+", json="+json.toString()+", uid="+mUid+", result="+result);
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");

                // Every rescode, zero or not, is passed through without looking at data; only the
                // code and the requested id reach the helper.
                mHelper.onSubscribeRes(rescode, mPubId);
                return;
            }
        } catch (Exception e) {
           PubLog.error("SubscribePubTask.subscribe, ex="+e.toString());
        }
        // Code 1 covers a null body and any exception, including a reply that cannot be parsed as
        // JSON.
        mHelper.onSubscribeRes(1, mPubId);
    }
}
