/*
 * Sends a map of custom profile fields for the current user and, when the reply contains a "data"
 * object, asks UInfoMgr to re-query the user's company info through queryCompanyUInfo. A null or
 * empty map is rejected before any request with onUpdateMyExtendInfoRes(1, map, null). After a
 * non-null reply, run returns without calling onUpdateMyExtendInfoRes; only a null body or an
 * exception reaches the failure callback at the end.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 更新个人自定义信息任务
 */
public class UpdateMyExtendInfoTask extends BaseTask {

    /**
     * UInfo管理器句柄
     */
	private UInfoMgr mUInfoMgr = null;
	/**
	 * 认证信息
	 */
	private String mCookie = null;
	/**
	 * 自己的ID
	 */
	private long mMyUid;
	/**
	 * 应用ID
	 */
	private short mAppid;
	/**
	 * 更新信息的映射表
	 */
	private Map<String, Object> mMap;

	/**
	 * UpdateMyExtendInfoTask构造函数
	 * 
	 * @param mgr     UInfo管理器句柄
	 * @param myUid   自己的ID
	 * @param appid   应用ID
	 * @param cookie  认证信息
	 * @param map     更新信息的映射表
	 */
	public UpdateMyExtendInfoTask(UInfoMgr mgr, long myUid, short appid, String cookie, Map<String, Object> map) {
		super("UpdateMyExtendInfoTask");
		mUInfoMgr = mgr;
		mMyUid = myUid;
		mAppid = appid;
		mCookie = cookie;
		mMap = map;
	}

	public void run() {
		// Without this check an empty map would post an empty object; rejecting it here reports
		// failure without a network call.
		if (mMap == null || mMap.size() == 0) {
			mUInfoMgr.onUpdateMyExtendInfoRes(1, mMap, null);
			return;
		}
		String url = UInfoConst.getUrl(13);
		try {
			// The body is built straight from the map's entries, so the keys the caller chose
			// become the JSON field names.
			JSONObject json = new JSONObject(mMap);
			String jsonStr = json.toString();
			UInfoLog.log("UpdateMyExtendInfoTask.run, url=" + url + ", json=" + jsonStr);

			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url)
					.connectTimeout(5000)
					.readTimeout(5000)
							.header("Content-Type", "application/json").header("charset", "utf-8")
							.header("u", Long.toString(mMyUid))
							.header("ck", mCookie)
							.header("ai", Short.toString(mAppid))
							.header("dt", Integer.toString(1))
							.send(jsonStr)
							.body();
			if (result != null) {
				UInfoLog.log("UpdateMyExtendInfoTask.run, result=" + result);
				JSONObjectWrapper jw = new JSONObjectWrapper(result);
				jw.getInt("rescode");
				// A reply with data triggers a fresh company-info query, which is how the updated
				// values reach the manager on this path.
				if (jw.getJsonObject("data") != null) {
					mUInfoMgr.queryCompanyUInfo(mMyUid);
				}
				// This return is taken whether or not data was present, so a reply that carries no
				// data ends the task without any callback.
				return;
			}
		} catch (Exception e) {
			UInfoLog.error("UpdateMyExtendInfoTask.run, e=" + e.getMessage());
		}
		mUInfoMgr.onUpdateMyExtendInfoRes(1, mMap, null);
	}
}
