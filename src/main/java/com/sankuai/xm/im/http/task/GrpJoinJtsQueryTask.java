/*
 * Asks the server for the "jts" value of one group and user, and hands it to
 * HistoryMsgHelper.onGrpJoinJtsGetRes. The PullHistoryMsgBaseTask given at construction is not
 * used by this class. It is passed through untouched in every callback. run only delegates to
 * queryGrpJts, which builds the body, posts it with identity headers and chooses one of three
 * result shapes.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.HistoryMsgHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class GrpJoinJtsQueryTask implements Runnable{
	private HistoryMsgHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;
    private PullHistoryMsgBaseTask mTask = null;
 
    public GrpJoinJtsQueryTask(HistoryMsgHelper helper, long uid, short appid, String cookie, long gid,
    		PullHistoryMsgBaseTask task) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mGid = gid;
		mTask = task;
	}

	@Override
	public void run() {
		queryGrpJts();
	}
	
	private void queryGrpJts() {
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 115);
		try {
			JSONObject json = new JSONObject();			
			json.put("g", mGid);
			json.put("u", mUid);
			IMLog.log("GrpJoinJtsQueryTask.queryGrpJts, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			if (result != null) {
				IMLog.log("GrpJoinJtsQueryTask.queryGrpJts, result=" + result);
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				// jts is forwarded only when rescode is 0 and a data object is present. A zero
				// rescode with no data falls to the next call and is reported as code 0 with jts
				// 0.
				if (rescode == 0) {
					JSONObjectWrapper data = jwrap.getJsonObjectWrapper("data");
					if (data != null) {
						long jts = data.getLong("jts");
						mHelper.onGrpJoinJtsGetRes(0, mGid, jts, mTask);
						return;
					}
				}
				// A nonzero server rescode is passed through unchanged, with jts fixed at 0.
				mHelper.onGrpJoinJtsGetRes(rescode, mGid, 0, mTask);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpInfoGetTask.queryGrpJts, e=" + e.getMessage());
		}
		// A null body or a caught exception gives code 1, jts 0 and the same task.
		mHelper.onGrpJoinJtsGetRes(1, mGid, 0, mTask);
	}

}
