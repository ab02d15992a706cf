/*
 * Fetches the list of public accounts the user subscribes to, tagged with a version string, and
 * reports it to a PubInfoHelper. pullList posts the user id and the caller's version to the
 * endpoint for code 106. On rescode 0 the reply's version replaces mVersion and each data.sub
 * entry becomes a PubListItem of type 2. Other outcomes report a null list. Each callback carries
 * whatever mVersion holds at that moment.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.helper.PubInfoHelper;
import com.sankuai.xm.pub.http.HttpConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullSubscribeListTask implements Runnable {
    private PubInfoHelper 		mHelper                = null;
    private long				mUid				   = 0;
    private short 				mAppid				   = 0;
    private byte 				mDeviceType			   = 0;
    private String			    mCookie            	   = null;
    /**
     * Starts as the caller's version and is overwritten by the reply's ver once rescode is 0, so
     * later callbacks from this task carry the server's value.
     */
    private String				mVersion 			   = null;
    private int					mRetries			   = 0;

    public PullSubscribeListTask(PubInfoHelper helper, long uid, short appid, byte devicetype, String cookie, String ver) {
        mHelper = helper;
        mUid = uid;
        mAppid = appid;
        mDeviceType = devicetype;
        mCookie = cookie;
        mVersion = ver;
    }

    @Override
    public void run() {
        pullList();
    }

    /**
     * 请求已订阅的公众号列表
     */
    private void pullList() {
        try {
            String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 106);

            JSONObject json = new JSONObject();
            json.put("u", mUid);
            // v sends the list version the client already holds.
            json.put("v",mVersion);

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

            PubLog.log("PullSubscribeListTask.pullList, url="+url+", json="+json.toString()+", uid="+mUid+", result="+result);
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");

                if (rescode == 0) {
                    JSONObjectWrapper data = jwrap.getJsonObjectWrapper("data");
                    // A success without data reports the caller's version unchanged and no list.
                    if(data == null){
                        mHelper.onPullSubscribeListRes(0, mVersion,null);
                        return;
                    }
                    mVersion = data.getString("ver");
                    JSONArray sub = data.getJsonArray("sub");
                    // A missing sub array still reports the new version, so the caller can keep it
                    // even with no entries.
                    if(sub == null){
                        mHelper.onPullSubscribeListRes(0, mVersion,null);
                        return;
                    }
                    int len = sub.length();
                    // An empty sub array yields an empty list, not null, unlike the missing case
                    // above.
                    ArrayList<PubListItem> sublist = new ArrayList<>();
                    for(int i = 0; i < len; i++) {
                        JSONObject subItem = sub.getJSONObject(i);
                        PubListItem item = new PubListItem();
                        // The account id comes from each entry's uid field; a missing field makes
                        // getLong throw and ends in the code 1 report.
                        item.pubId = subItem.getLong("uid");
                        item.name = subItem.getString("name");
                        // Type 2 marks entries from this list; the system list uses 1.
                        item.type = 2;
                        sublist.add(item);
                    }
                    mHelper.onPullSubscribeListRes(0, mVersion, sublist);
                    return;
                } else {
                    // Server error codes are passed through with the version the request was sent
                    // with.
                    mHelper.onPullSubscribeListRes(rescode, mVersion, null);
                    return;
                }
            }
        }  catch (Exception e) {
            PubLog.error("PullSubscribeListTask.pullList, ex="+e.toString());
        }
        // If an exception happens after ver was read, this failure report carries the new version
        // rather than the one sent.
        mHelper.onPullSubscribeListRes(1, mVersion, null);
    }
}
