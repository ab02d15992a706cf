/*
 * Stars a system public account for the user over HTTP and reports the outcome to a PubInfoHelper.
 * run posts the user id as u and the account id as su to the endpoint for code 110. Any reply body
 * is reported with its rescode and a true flag. A missing body or an exception is reported as code
 * 1 with a false flag.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

public class StarSysPubTask implements Runnable {
    private PubInfoHelper 	mHelper                = null;
    private long			mMyUid;
    private short			mAppid;
    private String 			mCookie            	   = null;
    private long			mPubUid;
    private byte            mDeviceType             = 0;

    public StarSysPubTask(PubInfoHelper helper, long myuid, short appid, String cookie, byte devicetype, long pubUid) {
        mHelper = helper;
        mMyUid = myuid;
        mAppid = appid;
        mCookie = cookie;
        mPubUid = pubUid;
        mDeviceType = devicetype;
    }

    @Override
    public void run() {
        // Built outside the try, so an exception from this call chain is neither caught nor
        // reported to the helper.
        String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 110);
        try {
            JSONObject json = new JSONObject();
            json.put("u", mMyUid);
            json.put("su", mPubUid);

            PubLog.log("StarSysPubTask.run, url="+url+", json="+json.toString());

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).
                    connectTimeout(5000).readTimeout(5000).
                    header("Content-Type", "application/json").
                    header("charset", "utf-8").
                    header("u", Long.toString(mMyUid)).
                    header("ck", mCookie).
                    header("ai", Short.toString(mAppid)).
                    header("dt", Byte.toString(mDeviceType)).
                    send(json.toString()).
                    body();

            if (result != null) {
                PubLog.log("StarSysPubTask.run, result=" + result);
                JSONObjectWrapper wrapper = new JSONObjectWrapper(result);
                int rescode = wrapper.getInt("rescode");
                // Defaults to the requested id, and data.su replaces it when present. Example: a
                // request for 5 whose reply has {"su":5} reports 5, and a reply with no data also
                // reports 5.
                long pubUid = mPubUid;
                JSONObject jsonObject = wrapper.getJsonObject("data");
                if(jsonObject != null && jsonObject.has("su")){
                    pubUid = jsonObject.getLong("su");
                }
                // Called for every rescode, including non-zero ones; true means a reply body
                // arrived and was parsed.
                mHelper.onStarSysPubRes(rescode, pubUid, true);
                return;
            }
        } catch (Exception e) {
            PubLog.error("StarSysPubTask.run, e=" + e.getMessage());
        }
        // false marks that no reply was parsed.
        mHelper.onStarSysPubRes(1, mPubUid, false);
    }
}
