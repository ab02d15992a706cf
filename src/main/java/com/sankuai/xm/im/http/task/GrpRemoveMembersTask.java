/*
 * Posts a request that removes a list of user ids from one group. It reports the server's rescode,
 * the group id and that same id list to GInfoHelper.onGrpMemberDeleteRes. The constructor copies
 * the caller's list, or uses an empty one for null, so later changes to the caller's list do not
 * change what is sent or reported. A null body or a caught exception is reported as code 1.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrpRemoveMembersTask implements Runnable{
	
    private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;
    private ArrayList<Long> mUids = null;

	public GrpRemoveMembersTask(GInfoHelper helper, long uid, short appid,
			String cookie, long gid, ArrayList<Long> adds) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mGid = gid;
		// A null input becomes an empty list, so createJsonArray can iterate without a null check
		// and the body always carries "ul".
		if (adds != null) {
			mUids = new  ArrayList<Long>(adds);
		} else {
			mUids = new  ArrayList<Long>();
		}
	}
	
	@Override
	public void run() {
		removeGrpMembers();
	}
	
	private void removeGrpMembers() {
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 106);
		try {
			JSONObject json = new JSONObject();			
			json.put("g", mGid);
			JSONArray jarr = createJsonArray(mUids);
			json.put("ul", jarr);
			IMLog.log("GrpRemoveMembersTask.removeGrpMembers, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			if (result != null) {
				IMLog.log("GrpRemoveMembersTask.removeGrpMembers, result=" + result);
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				// Both branches pass the server's rescode and the copied id list unchanged, so the
				// helper decides how to treat each code.
				if (rescode == 0) {
					mHelper.onGrpMemberDeleteRes(0, mGid, mUids);
					return;
				}
				mHelper.onGrpMemberDeleteRes(rescode, mGid, mUids);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpRemoveMembersTask.removeGrpMembers, e=" + e.getMessage());
		}
		mHelper.onGrpMemberDeleteRes(1, mGid, mUids);
	}
	
	/**
	 * Builds a JSON array of the ids in list order, for example [7,9] for uids 7 and 9. An
	 * exception while adding is logged, and the array filled so far is still returned.
	 */
	private JSONArray createJsonArray(ArrayList<Long> uids) {
		JSONArray ret = null;
		try {
			ret = new JSONArray();
			for (Long uid : uids) {
				ret.put(uid);
			}
		} catch (Exception e) {
			IMLog.error("GrpRemoveMembersTask.createJsonArray, ex=" + e.getMessage());
		}
		return ret;
	}

}
