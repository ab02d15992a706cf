/*
 * A Runnable that asks the server to keep (store) a system pub account for the user and reports
 * the result to PubInfoHelper.onKeepSysPubRes. The body holds the pub id "su" and the user id "u",
 * with identity in headers as in the sibling tasks. A parsed rescode is forwarded unchanged. The
 * code 1 is sent only for a null body or a caught exception.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

public class KeepSysPubTask implements Runnable
{
    private PubInfoHelper helper = null;
    private long                    mPubId       = 0;
    private long                    mUid         = 0;
    private short                   mAppid       = 0;
    private byte                    mDeviceType  = 0;
    private String                  mCookie      = null;
    private int                     mRetries     = 0;

    public KeepSysPubTask(PubInfoHelper helper, long pubid, long uid, short appid, byte devicetype, String cookie) {
        this.helper = helper;
        mPubId = pubid;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mCookie = cookie;
    }

    @Override
    public void run()
    {
        keep(mPubId);
    }

    /**
     * The body uses the pubid argument while the callback reports mPubId. These match because run
     * passes mPubId.
     */
    private void keep(long pubid)
    {
        try {
            String  url = HttpConst.getUrl(helper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), HttpConst.TYPE_URL_KEEP_SYS_PUB);
            JSONObject json = new JSONObject();
            json.put("su", pubid);
            json.put("u", mUid);

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(mUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mAppid)).header("dt", Byte.toString(mDeviceType)).send(json.toString()).body();

            // The log line is written after the request, so it includes the raw result, or null
            // when there was no body.
            PubLog.log("KeepSysPubTask.keep, url=" + url + ", json=" + json.toString() +
                    ", uid=" + mUid +
                    ", result=" + result);
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                helper.onKeepSysPubRes(rescode, mPubId);
                return;
            }
        } catch (Exception e) {
            // Logs e.toString(), which includes the exception class name and not only the message.
            PubLog.error("KeepSysPubTask.keep, ex=" + e.toString());
        }

        helper.onKeepSysPubRes(1, mPubId);
    }

}
