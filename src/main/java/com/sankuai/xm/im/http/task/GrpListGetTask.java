/*
 * Fetches the user's group list from the server and delivers the parsed GListItem entries plus the
 * server's new version to GInfoHelper.onGrpListGetRes. The request sends the version string the
 * caller already holds. On rescode 0, every entry under "rooms" becomes one item. On any other
 * outcome the list is null and the version passed back is the one the task was given.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class GrpListGetTask implements Runnable{
    private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private String mVer = null;

	public GrpListGetTask(GInfoHelper helper, long uid, short appid,
			String cookie, String ver) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mVer = ver;
	}

	@Override
	public void run() {
		queryGrpList();
	}
	
	private void queryGrpList() {
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 108);
		try {
			JSONObject json = new JSONObject();			
			json.put("u", mUid);		
			json.put("ver", mVer);
			IMLog.log("GrpListGetTask.queryGrpList, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			if (result != null) {
				IMLog.log("GrpListGetTask.queryGrpList, result=" + result);
				ArrayList<GListItem> glist = new ArrayList<GListItem>();
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				if (rescode == 0) {
					JSONObjectWrapper dataObj = jwrap.getJsonObjectWrapper("data");
					// With rescode 0 but no "rooms" object, success is reported with the old
					// version and a null list rather than an empty one.
					JSONObject jsonObject = dataObj.getJsonObject("rooms");
					if (jsonObject == null) {
						mHelper.onGrpListGetRes(0, mVer, null);
						return;
					}
					// each key of "rooms" is a group id
					Iterator<String> it = jsonObject.keys();
					while (it.hasNext()) {
						String key1 = it.next();
						// A key that is not a decimal number throws here, which abandons the whole
						// list; the catch then reports code 1 with no items.
						long gid = Long.parseLong(key1);
						JSONObject jobj = jsonObject.getJSONObject(key1);
						// "uts" is optional and is stored into jts, defaulting to 0. "type" and
						// "name" are read with getInt and getString, which throw when the key is
						// absent, so a missing one also abandons the list.
						long jts = 0;
						if (jobj.has("uts")) {
							jts = jobj.getLong("uts");
						}
						int type = jobj.getInt("type");
						String name = jobj.getString("name");
						GListItem item = new GListItem();
						item.gid = gid;
						item.type = (short) type;
						item.jts = jts;
						item.name = name;
						glist.add(item);
					}
					// mVer is replaced only after every entry has parsed, so the new version is
					// only ever reported together with a complete list.
					mVer = dataObj.getString("ver");		
					mHelper.onGrpListGetRes(0, mVer, glist);
					return;
				}
				mHelper.onGrpListGetRes(rescode, mVer, null);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpListGetTask.queryGrpList, e=" + e.getMessage());
		}
		mHelper.onGrpListGetRes(1, mVer, null);
	}
}
