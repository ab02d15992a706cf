/*
 * Posts a request that removes one group id for the given user and app id, and reports the
 * server's rescode for that group to GInfoHelper.onRemoveGrpListRes. The body and headers match
 * the add-to-list request, differing only in the endpoint code and the callback. A null body or a
 * caught exception is reported as code 1.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class GrpListRemoveTask implements Runnable{
	private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;

	public GrpListRemoveTask(GInfoHelper helper, long uid, short appid,
			String cookie, long gid) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mGid = gid;
	}

	@Override
	public void run() {
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 110);
		try {
			JSONObject json = new JSONObject();			
			json.put("g", mGid);
			json.put("u", mUid);
			json.put("ai", mAppid);
			IMLog.log("GrpListRemoveTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			if (result != null) {
				IMLog.log("GrpListRemoveTask.run, result=" + result);
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				// The task does not interpret rescode. Zero and nonzero values reach the helper
				// alike.
				mHelper.onRemoveGrpListRes(rescode, mGid);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpListRemoveTask.run, e=" + e.getMessage());
		}
		mHelper.onRemoveGrpListRes(1, mGid);
	}

}
