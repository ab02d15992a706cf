/*
 * Fetches the system public-account list for the user, tagged with a version string, and reports
 * it through onPullSysPubListRes. The request posts the user id and current version to endpoint
 * code 107 with the usual identity headers. On rescode 0 mVersion takes the reply's ver, and each
 * data.sub entry becomes a PubListItem with type 1 and a star value. Other results carry a null
 * list, with code 1 for a missing body or any exception.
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

public class PullSysPubListTask implements Runnable {
    private PubInfoHelper 		mHelper                = null;
    private long				mUid				   = 0;
    private short 				mAppid				   = 0;
    private byte 				mDeviceType			   = 0;
    private String			    mCookie            	   = null;
    /**
     * Holds the caller's version until a rescode 0 reply supplies ver; every callback reports the
     * current value.
     */
    private String				mVersion 			   = null;
    private int					mRetries			   = 0;

    public PullSysPubListTask(PubInfoHelper helper, long uid, short appid, byte devicetype, String cookie, String ver) {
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
     * 请求系统公众号列表
     */
    private void pullList() {
        try {
            String url = HttpConst.getUrl(mHelper.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 107);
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

            PubLog.log("PullSysPubListTask.pullList, url="+url+", json="+json.toString()+", uid="+mUid+", result="+result);
            if (result != null) {
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                int rescode = jwrap.getInt("rescode");

                if (rescode == 0) {
                    JSONObjectWrapper data = jwrap.getJsonObjectWrapper("data");
                    // A success without data reports the unchanged version and no list.
                    if(data == null){
                        mHelper.onPullSysPubListRes(0, mVersion, null);
                        return;
                    }
                    mVersion = data.getString("ver");
                    JSONArray sub = data.getJsonArray("sub");
                    // A missing sub array still passes on the new version with a null list.
                    if(sub == null){
                        mHelper.onPullSysPubListRes(0, mVersion, null);
                        return;
                    }
                    int len = sub.length();
                    // An empty array yields an empty list rather than null.
                    ArrayList<PubListItem> sublist = new ArrayList<>();
                    for(int i = 0; i < len; i++) {
                        JSONObject subItem = sub.getJSONObject(i);
                        PubListItem item = new PubListItem();
                        item.pubId = subItem.getLong("uid");
                        item.name = subItem.getString("name");
                        // star is required: JSONObject.getInt throws when it is absent, which
                        // drops the whole list and ends in the code 1 report.
                        item.star = subItem.getInt("star");
                        // Type 1 separates system entries from subscribed ones, which use 2.
                        item.type = 1;
                        sublist.add(item);
                    }
                    mHelper.onPullSysPubListRes(0, mVersion, sublist);
                    return;
                } else {
                    // A non-zero rescode is passed through with the version that was sent.
                    mHelper.onPullSysPubListRes(rescode, mVersion, null);
                    return;
                }
            }
        }  catch (Exception e) {
            PubLog.error("PullSysPubListTask.pullList, ex="+e.toString());
        }
        // Reached on a null body or any exception; if ver was already read, the new version is
        // reported.
        mHelper.onPullSysPubListRes(1, mVersion, null);
    }
}
