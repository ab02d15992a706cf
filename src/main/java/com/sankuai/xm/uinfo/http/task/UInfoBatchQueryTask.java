/*
 * Looks up profile data for a given array of user ids in a single POST and hands the parsed items
 * to UInfoMgr.onQueryUInfoBatchRes. The ids go out as a JSON array under "ul", and the response's
 * data array is turned, position by position, into UInfoSDK.UInfoItem objects. The manager is
 * called only when the server answers with rescode 0; a null body, a non-zero code or an exception
 * ends with a log line and no callback.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class UInfoBatchQueryTask extends BaseTask {

	private UInfoMgr mUInfoMgr = null;
	private long mMyUid = 0;
    private short mAppid = 0;
	private String mCookie = null;
	private long[] mUids;
	
    /**
     * The uid array is kept by reference without copying, so changes the caller makes to it before
     * run are what gets sent.
     */
    public UInfoBatchQueryTask(UInfoMgr mgr, long myuid, long[] uids, short appid, String cookie) {
        super("QueryUInfoTask");
        mUInfoMgr = mgr;
        mMyUid = myuid;
        mUids = uids;
        mAppid = appid;
        mCookie = cookie;
    }

    public void run() {
    	super.run();
    	
        String url = UInfoConst.getUrl(4);
        UInfoSDK.UInfoItem[] uinfos = null;
        try {
        	    // Array positions follow mUids order; an empty mUids still sends an empty "ul"
        	    // array.
        	    JSONArray jarr = new JSONArray();
            for (int i = 0; i < mUids.length; i++) {
            	    jarr.put(i, mUids[i]);
            }

            JSONObject json = new JSONObject();
            json.put("ul", jarr);
            UInfoLog.log("QueryUInfoTask.run, url=" + url + ", json=" + json.toString());

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .header("Content-Type", "application/json").header("charset", "utf-8")
                    .header("u", Long.toString(mMyUid))
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Integer.toString(1))
                    .send(json.toString())
                    .body();
            if (result != null) {
            	    UInfoLog.log("QueryUInfoTask.run, result=" + result);
                JSONObjectWrapper jw = new JSONObjectWrapper(result);
                int rescode = jw.getInt("rescode");
                if (rescode == 0) {
                	JSONArray items = jw.getJsonArray("data");
                	// A missing or empty data array leaves uinfos null, so the manager then
                	// receives null instead of an empty array.
                	if (items!=null && items.length()>0) {
                		uinfos = new UInfoSDK.UInfoItem[items.length()];
                		for (int i=0; i<items.length(); i++) {
                			// Fields are read by the server's names, for example nick from "nick",
                			// sex from "gender" and stamp from the server's "stamp".
                			JSONObjectWrapper item = new JSONObjectWrapper(items.getJSONObject(i));
                    		if (item!=null) {
                			uinfos[i] = new UInfoSDK.UInfoItem();
                			uinfos[i].uid = item.getLong("uid");
                			uinfos[i].mobile = item.getString("mobile");
                			uinfos[i].nick = item.getString("nick");
                			uinfos[i].passport = item.getString("passport");
                			uinfos[i].address = item.getString("addr");
                			uinfos[i].age = item.getInt("age");
                			uinfos[i].avatar = item.getString("avatarUrl");
                			uinfos[i].avatar_big = item.getString("bigAvatarUrl");
                			uinfos[i].stamp = item.getLong("stamp");
                			uinfos[i].sex = item.getInt("gender");
                    		}
                    	}
                	}
                    // The result has the server's length and order: entry i is the i-th item of
                    // data, not the profile of mUids[i].
                    mUInfoMgr.onQueryUInfoBatchRes(0, uinfos);
                }
            }
        } catch (Exception e) {
        		// Only the message is logged; the manager is not told that the query failed.
        		UInfoLog.error("QueryUInfoTask.run, e=" + e.getMessage());
        }
    }
}
