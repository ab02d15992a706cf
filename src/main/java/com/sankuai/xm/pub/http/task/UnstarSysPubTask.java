/*
 * Sends one request to remove a starred public account for the user and reports the result through
 * onStarSysPubRes. A server reply passes its rescode and false as the last argument, while a
 * missing body or any exception passes 1 and true. The pub id reported comes from the reply's
 * data.su when present, else the one the task was built with.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

public class UnstarSysPubTask implements Runnable {

    private PubInfoHelper mHelper = null;
    private long mMyUid;
    private short mAppid;
    private String mCookie = null;
    private byte mDeviceType = 0;
    private long mPubUid;

    public UnstarSysPubTask(PubInfoHelper pubInfoHelper, long myuid, short appid, String cookie, byte devicetype, long pubUid) {
        mHelper = pubInfoHelper;
        mMyUid = myuid;
        mAppid = appid;
        mCookie = cookie;
        mPubUid = pubUid;
        mDeviceType = devicetype;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public void run() {
        // The URL is resolved before the try block, so an exception thrown here leaves run without
        // any callback.
        String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 111);

        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("u", mMyUid);
            dataObj.put("su", mPubUid);

            PubLog.log("UnstarSysPubTask.run, " + "url=" + url + ", json=" + dataObj.toString());
            HttpRequest.keepAlive(true);

            String result = HttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", Long.toString(mMyUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Byte.toString(mDeviceType))
                    .send(dataObj.toString())
                    .body();

            if (result != null) {
                PubLog.log("UnstarSysPubTask.run, result=" + result);
                JSONObjectWrapper dataObj2 = new JSONObjectWrapper(result);
                int rescode = dataObj2.getInt("rescode");

                long pubUid = mPubUid;
                // If data is missing or lacks su, pubUid stays at mPubUid.
                JSONObject jsonObject = dataObj2.getJsonObject("data");

                if (jsonObject != null && jsonObject.has("su")) {
                    pubUid = jsonObject.getLong("su");
                }

                // A nonzero rescode still takes this path, so the last argument is false whenever
                // the server answered with a body.
                mHelper.onStarSysPubRes(rescode, pubUid, false);
                return;
            }
        } catch (Exception e) {
            PubLog.error("UnstarSysPubTask.run, e=" + e.getMessage());
        }

        // Reached on a null body or any exception, including a malformed reply.
        mHelper.onStarSysPubRes(1, mPubUid, true);
    }
}
