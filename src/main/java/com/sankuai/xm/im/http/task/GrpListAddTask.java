/*
 * Posts a request that adds one group id for the given user and app id, then reports the server's
 * rescode for that group to GInfoHelper.onAddGrpListRes. The user and app id appear both in the
 * JSON body and in the headers. A null response body, or any exception caught while sending or
 * parsing, is reported as code 1.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class GrpListAddTask implements Runnable {
    private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;

	public GrpListAddTask(GInfoHelper helper, long uid, short appid,
			String cookie, long gid) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mGid = gid;
	}

	@Override
	public void run() {
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 109);
		try {
			JSONObject json = new JSONObject();			
			json.put("g", mGid);
			json.put("u", mUid);
			// mAppid is a short, so the body carries it as a JSON number while the "ai" header
			// carries its decimal string.
			json.put("ai", mAppid);
			IMLog.log("GrpListAddTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			if (result != null) {
				IMLog.log("GrpListAddTask.run, result=" + result);
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				// Any rescode, zero or not, goes to the same callback, and only the group id
				// accompanies it.
				mHelper.onAddGrpListRes(rescode, mGid);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpListAddTask.run, e=" + e.getMessage());
		}
		mHelper.onAddGrpListRes(1, mGid);
	}
}
