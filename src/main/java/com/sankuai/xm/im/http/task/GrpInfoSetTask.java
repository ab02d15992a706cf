/*
 * Sends a profile update for one group id to the server as a JSON POST and reports the outcome to
 * GInfoHelper.onUpdateGInfoRes. The constructor captures the caller's identity, cookie, new values
 * and a bit mask. run builds a body holding only the fields the mask selects and posts it with
 * identity headers. It then passes the server's rescode back together with all the original values
 * and the mask, so the helper gets the full request alongside the result.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class GrpInfoSetTask implements Runnable{
    private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;
    private String mName = null;
    private String mInfo = null;
    private String mAvatar = null; 
    private int mFlag = 0;
    
    public GrpInfoSetTask(GInfoHelper helper, long uid, short appid, String cookie, long gid,
			String name, String info, String avatar, int flag) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mGid = gid;
		mName = name;
		mInfo = info;
		mAvatar = avatar;
		mFlag = flag;
	}

	@Override
	public void run() {
		// The endpoint is resolved before the try block, so an exception from this call chain
		// leaves run without reaching either callback.
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 102);
		try {
			JSONObject json = new JSONObject();			
			json.put("g", mGid);
			// mFlag bits select which fields are updated: 1 name, 2 info, 4 avatar
			if ((mFlag & 1) != 0) {
				json.put("n", mName);
			}
			if ((mFlag & 2) != 0) {
				json.put("in", mInfo);
			}
			if ((mFlag & 4) != 0) {
				json.put("a", mAvatar);
			}
			IMLog.log("GrpInfoSetTask.run, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			// Only a non-null body reaches the server's rescode. Every other path ends in the
			// shared fallback call after the catch.
			if (result != null) {
				IMLog.log("GrpInfoSetTask.run, result=" + result);
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				mHelper.onUpdateGInfoRes(rescode, mGid, mName, mInfo, mAvatar, mFlag);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpInfoSetTask.run, e=" + e.getMessage());
		}
		// Reached after a null body or any caught exception, and 1 is the code passed in both
		// cases. For example, a read timeout after 5000 ms lands here.
		mHelper.onUpdateGInfoRes(1, mGid, mName, mInfo, mAvatar, mFlag);
	}

}
