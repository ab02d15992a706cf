/*
 * Posts a transfer request for one group that names a target user id, and reports the result to
 * GInfoHelper.onGrpManagerTransferRes with the group and target ids. run only delegates to
 * transferGrpManager. That method sends the body, reads rescode, and otherwise falls back to code
 * 1 when the body is null or an exception is caught.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class GrpManagerTransferTask implements Runnable{
	private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;
    private long mDesUid = 0;

	public GrpManagerTransferTask(GInfoHelper helper, long uid, short appid,
			String cookie, long gid, long desUid) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mGid = gid;
		mDesUid = desUid;
	}

	@Override
	public void run() {
		transferGrpManager();
	}
	
	private void transferGrpManager() {
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 114);
		try {
			JSONObject json = new JSONObject();			
			json.put("g", mGid);
			// The body's "u" is the target user, not the caller. The caller is identified only by
			// the "u" header and the cookie.
			json.put("u", mDesUid);
			IMLog.log("GrpManagerTransferTask.transferGrpManager, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			if (result != null) {
				IMLog.log("GrpManagerTransferTask.transferGrpManager, result=" + result);
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				// Both the zero and nonzero branches pass the server's rescode with the same ids,
				// so the helper alone decides how to treat each code.
				if (rescode == 0) {
					mHelper.onGrpManagerTransferRes(0, mGid, mDesUid);
					return;
				}
				mHelper.onGrpManagerTransferRes(rescode, mGid, mDesUid);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpManagerTransferTask.transferGrpManager, e=" + e.getMessage());
		}
		// A null body or a caught exception is reported as code 1 with the same group and target
		// ids.
		mHelper.onGrpManagerTransferRes(1, mGid, mDesUid);
	}

}
