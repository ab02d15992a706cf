/*
 * Fetches the menu of one public account over HTTP and reports it to a PubInfoHelper as JSON text.
 * The request has the same shape as the profile fetch, using endpoint code 102 and the account id
 * under "u". Only a reply with rescode 0 counts as an answer. Its data.menu array is passed on as
 * a string, or as null when absent, with code 0.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullPubMenuTask implements Runnable {
    private PubInfoHelper 		mHelper                = null;
    private long				mPubId				   = 0;
    private long				mUid				   = 0;
    private short 				mAppid				   = 0;
    private byte 				mDeviceType			   = 0;
    private String			    mCookie            	   = null;

    public PullPubMenuTask(PubInfoHelper helper, long pubid, long uid, short appid, byte devicetype, String cookie) {
        mHelper = helper;
        mPubId = pubid;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mCookie = cookie;
    }

    @Override
    public void run() {
        getPubMenu();
    }

    private void getPubMenu() {
        try {
            // The test-environment flag is read at run time, so the same task object could hit
            // different hosts if the flag changes between runs.
            String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 102);

            JSONObject json = new JSONObject();
            json.put("u", mPubId);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).
                    connectTimeout(5000).readTimeout(5000).
                    header("Content-Type", "application/json").
                    header("charset", "utf-8").
                    header("u", Long.toString(mUid)).
                    header("ck", mCookie).header("ai", Short.toString(mAppid)).
                    header("dt", Byte.toString(mDeviceType)).
                    send(json.toString()).
                    body();

            PubLog.log("PullPubMenuTask.getPubMenu, url="+url+", json="+json.toString()+", uid="+mUid+", result="+result);
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");

                // A non-zero rescode is not passed on; control leaves the if and ends in the code
                // 1 call below, just like a network failure.
                if (rescode == 0) {
                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    JSONArray menu = dataObj.getJsonArray("menu");
                    if (menu != null) {
                        // The array is re-serialized with toString, so the helper receives menu
                        // JSON text rather than parsed objects.
                        mHelper.onQueryPubMenuRes(0, mPubId, menu.toString());
                        return;
                    } else {
                        // Code 0 with a null menu means the server answered without a menu, which
                        // the caller can tell apart from a failure, reported as code 1.
                        mHelper.onQueryPubMenuRes(0, mPubId, null);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            PubLog.error("PullPubMenuTask.getPubMenu, ex="+e.getMessage());
        }
        // Reached on a null body, a non-zero rescode, or any exception.
        mHelper.onQueryPubMenuRes(1, mPubId, null);
    }
}
