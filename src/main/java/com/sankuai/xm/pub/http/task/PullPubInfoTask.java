/*
 * Fetches the profile of one public account over HTTP and hands it to a PubInfoHelper. run posts
 * the account id as JSON to an endpoint that HttpConst picks from code 101 and the login SDK's
 * test-environment flag. The user id, cookie, app id and device type go in headers. A reply with
 * rescode 0 is copied field by field into a PubInfoItem and passed back with code 0. Any other
 * rescode is passed back as is with no item, and a missing body or an exception is reported as
 * code 1.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import org.json.JSONObject;

public class PullPubInfoTask implements Runnable {
    private PubInfoHelper 		mHelper                = null;
    private long				mPubId				   = 0;
    private long				mUid				   = 0;
    private short 				mAppid				   = 0;
    private byte 				mDeviceType			   = 0;
    private String			    mCookie            	   = null;
    private int					mRetries			   = 0;
    /**
     * Delay table in milliseconds, read by getRetryDelay.
     */
    private int[]               retry_times               = {3000, 5000, 10000};

    public PullPubInfoTask(PubInfoHelper helper, long pubid, long uid, short appid, byte devicetype, String cookie) {
        mHelper = helper;
        mPubId = pubid;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mCookie = cookie;
    }

    @Override
    public void run() {
        pullPubInfo(mPubId);
    }

    private void pullPubInfo(long pubid) {
        try {
            // The test-environment flag is read when the task runs, not when it is built.
            String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 101);

            JSONObject json = new JSONObject();
            json.put("u", pubid);

            // keepAlive is a static setting on HttpRequest, so it applies to the whole process
            // rather than to this request alone.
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

            PubLog.log("PullPubInfoTask.pullPubInfo, url="+url+", json="+json.toString()+", uid="+mUid+", result="+result);
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");

                if (rescode == 0) {

                    JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
                    PubInfoItem item = new PubInfoItem();
                    item.pubId = dataObj.getLong("id");
                    item.passport = dataObj.getString("passport");

                    item.avatarUrl = dataObj.getString("avatarUrl");
                    item.bigAvatarUrl = dataObj.getString("bigAvatarUrl");
                    item.name = dataObj.getString("name");
                    item.description = dataObj.getString("description");
                    item.type = dataObj.getInt("type");
                    item.status = (short)dataObj.getInt("status");
                    item.menu_feature = dataObj.getInt("menuFeature");
                    // isEncryed is read only when its string form is non-null; otherwise the item
                    // keeps whatever default PubInfoItem gives it.
                    if(dataObj.getString("isEncryed")!=null){
                        item.isEncryed = (byte)dataObj.getInt("isEncryed");
                    }
                    item.cid = dataObj.getInt("cid");

                    // uts records the local time of the fetch in milliseconds, not a time taken
                    // from the server.
                    item.uts = System.currentTimeMillis();
                    // The id reported is the requested mPubId, even though item.pubId was read
                    // from the reply's id field.
                    mHelper.onPullPubInfoRes(0, mPubId , item);
                    return;
                } else {
                    mHelper.onPullPubInfoRes(rescode, mPubId, null);
                    return;
                }
            }
        } catch (Exception e) {
            PubLog.error("PullPubInfoTask.pullPubInfo, ex="+e.toString());
        }
        // Reached when the body is null or when anything in the try block threw, such as a reply
        // that fails to parse.
        mHelper.onPullPubInfoRes(1, mPubId, null);
    }

    /**
     * Maps a retry count to a delay: 0 gives 3000, 1 gives 5000, and 2 or more gives the last
     * entry, 10000.
     */
    private int getRetryDelay(int retry){
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }
}
