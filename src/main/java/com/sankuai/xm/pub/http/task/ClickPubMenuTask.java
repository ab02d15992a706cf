/*
 * A Runnable that posts one pub-menu click to the server and reports the outcome to its
 * PubInfoHelper. The JSON body carries the user id, pub id and action. Identity goes in headers:
 * user id, cookie, app id and device type. Every run ends in exactly one onClickPubMenuRes call:
 * code 0 when the server answers rescode 0, otherwise 1.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

public class ClickPubMenuTask implements Runnable
{
    private PubInfoHelper mHelper = null;
    private long                    mPubId       = 0;
    private long                    mUid         = 0;
    private short                   mAppid       = 0;
    private byte                    mDeviceType  = 0;
    private String                  mCookie      = null;
    private String                  mAction      = null;

    public ClickPubMenuTask(PubInfoHelper helper, long pubid, String action, long uid, short appid, byte devicetype, String cookie) {
        mHelper = helper;
        mPubId = pubid;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mCookie = cookie;
        mAction = action;
    }

    @Override
    public void run()
    {
        try {
            String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), HttpConst.TYPE_URL_CLICK_PUB_MENU);
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("su", mPubId);
            json.put("ac", mAction);

            // keepAlive is a static setting on HttpRequest, so it affects every connection in the
            // process, not only this request.
            HttpRequest.keepAlive(true);
            // Both connect and read time out after 5000 ms, and a timeout throws into the catch
            // below. body() reads the whole response as a string.
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(mUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mAppid)).header("dt", Byte.toString(mDeviceType)).send(json.toString()).body();

            PubLog.log("ClickPubMenuTask.run, url=" + url + ", json=" + json.toString()+
                    ", uid=" + mUid +
                    ", result=" + result);

            // Only a server rescode of 0 returns early. A non-zero rescode, a null body or any
            // exception falls through, and the helper is told 1, so the server's actual code is
            // not passed on.
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");
                if (rescode == 0) {
                    mHelper.onClickPubMenuRes(rescode, mPubId, mAction);
                    return;
                }
            }
        } catch (Exception e) {
            PubLog.error("ClickPubMenuTask.run, ex=" + e.getMessage());
        }

        // Shared failure report, reached by every path that did not return above.
        mHelper.onClickPubMenuRes(1, mPubId, mAction);
    }

}
