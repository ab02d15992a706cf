/*
 * Posts a caller-built JSON object of profile changes for the current user and reports the outcome
 * through UInfoMgr.onUpdateMyInfoRes. mJson is sent unchanged, and only the rescode of the reply
 * is read. res starts at -1 and becomes the server's rescode when a body arrives; any value other
 * than 0 leads to the callback at the end with that code. Both callbacks pass uinfo, which run
 * never assigns, so the manager receives null.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoSDK;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

/**
 * 更新个人信息任务
 */
public class UInfoUpdateTask extends BaseTask {

    /**
     * UInfo管理器句柄
     */
	private UInfoMgr mUInfoMgr = null;
	/**
	 * 自己的ID
	 */
	private long mMyUid = 0;
	/**
	 * 更新数据
	 */
	private JSONObject mJson = null;
	/**
	 * 应用ID
	 */
	private short mAppid = 0;
	/**
	 * 用户认证信息
	 */
	private String mCookie = null;
	
	/**
	 * UInfoUpdateTask构造函数
	 * 
	 * @param mgr     UInfo管理器句柄
	 * @param myuid   自己的ID
	 * @param json    更新数据
	 * @param appid   应用ID
	 * @param cookie  用户认证信息
	 */
	public UInfoUpdateTask(UInfoMgr mgr, long myuid, JSONObject json, short appid, String cookie) {
		super("UInfoSetTask");
		mUInfoMgr = mgr;
		mMyUid = myuid;
		// The object is kept by reference without copying; a null json throws at the first log
		// line in run and is reported as -1.
		mJson = json;
		mAppid = appid;
		mCookie = cookie;
	}

	public void run() {
		super.run();

		String url = UInfoConst.getUrl(5);
        UInfoSDK.UInfoItem uinfo = null;
        int res = -1;
        try {
            UInfoLog.log("UInfoSetTask.run, url=" + url + ", json=" + mJson.toString());

            HttpRequest.keepAlive(true);
            String result = HttpRequest.post(url)
    			.connectTimeout(5000)
    			.readTimeout(5000)
                .header("Content-Type", "application/json").header("charset", "utf-8")
                .header("u", Long.toString(mMyUid))
                .header("ck", mCookie)
                .header("ai", Short.toString(mAppid))
                .header("dt", Integer.toString(1))
                .send(mJson.toString())
                .body();
            if (result != null) {
            	    UInfoLog.log("QueryUInfoTask.run, result=" + result);
                JSONObjectWrapper jw = new JSONObjectWrapper(result);
                int rescode = jw.getInt("rescode");
                // res takes the server code before the check, so after a rescode 0 reply the final
                // check does not fire a second callback.
                res = rescode;
                if (rescode == 0) {
                    mUInfoMgr.onUpdateMyInfoRes(0, uinfo);
                }
            }
        } catch (Exception e) {
            UInfoLog.error("UInfoSetTask.run, e=" + e.getMessage());
        }
        // Covers a non-zero server code, a null body and an exception, the last two with -1.
        if (res != 0) {
            mUInfoMgr.onUpdateMyInfoRes(res, uinfo);
        }
	}
}
