/*
 * Fetches one group's member list for a given version string and reports it to
 * GInfoHelper.onGrpMembersGetRes. The report also says whether the calling user appears among the
 * members and carries the mHasCallBack flag. On success, each entry under "members" becomes a
 * GMemberInfo and the server's new version replaces mVer. Otherwise the list is null and the
 * version the task was given is returned. run only delegates to queryGrpMembers, which reads
 * mHasCallBack when it reports.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.helper.GInfoHelper;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class GrpMembersGetTask implements Runnable{

    private GInfoHelper mHelper = null;
    private long mUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private long mGid = 0;
    private String mVer = null;
    
    // 回调时原样传给 onGrpMembersGetRes
    private boolean mHasCallBack = true;

	public GrpMembersGetTask(GInfoHelper helper, long uid, short appid,
			String cookie, long gid, String ver) {
		mHelper = helper;
		mUid = uid;
		mAppid = appid;
		mCookie = cookie;
		mGid = gid;
		mVer = ver;
	}

	/**
	 * Affects only results delivered after this call, since the flag is read at reporting time, so
	 * it should be set before the task is run.
	 */
	public void setmHasCallBack(boolean mHasCallBack) {
		this.mHasCallBack = mHasCallBack;
	}

	@Override
	public void run() {
		queryGrpMembers();
	}
	
	private void queryGrpMembers() {
		String url = HttpConst.getUrl(mHelper.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 105);
		// Stays false unless a parsed member's uid equals mUid, so every failure path and the
		// no-members path report false.
		boolean isMember = false;
		try {
			JSONObject json = new JSONObject();			
			json.put("g", mGid);
			json.put("ver", mVer);
			IMLog.log("GrpMembersGetTask.queryGrpMembers, url=" + url + ", json=" + json.toString() + ", uid=" + mUid);
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).header("Content-Type", "application/json")
					.header("charset", "utf-8")
    				.header("u", Long.toString(mUid)).header("ck", mCookie)
    				.header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1))
    				.send(json.toString()).body();	
			if (result != null) {
				IMLog.log("GrpMembersGetTask.queryGrpMembers, result=" + result);
				JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
				int rescode = jwrap.getInt("rescode");
				if (rescode == 0) {
					JSONObjectWrapper jsonObject = jwrap.getJsonObjectWrapper("data");
					// If "data" comes back null, calling a method on it here throws a
					// NullPointerException, which the catch reports as code 1.
					JSONObjectWrapper members = jsonObject.getJsonObjectWrapper("members");
					if (members == null) {
						mHelper.onGrpMembersGetRes(0, mGid, mVer, isMember, null,mHasCallBack);
						return;
					}
					// each key of "members" is a user id
					Iterator<String> it = members.keys();
					ArrayList<GMemberInfo> mems = new ArrayList<GMemberInfo>();
					while (it.hasNext()) {
						String key1 = it.next();
						// For example, members {"42":{"jts":5,"role":"x"}} with mUid 42 yields one
						// GMemberInfo with uid 42, jts 5 and role "x", and sets isMember to true.
						long uid = Long.parseLong(key1);
						JSONObjectWrapper jobj = members.getJsonObjectWrapper(key1);
						long jts = jobj.getLong("jts");
						String role = jobj.getString("role");
						GMemberInfo info = new GMemberInfo();
						info.gid = mGid;
						info.uid = uid;
						info.jts = jts;
						info.role = role;
						if (info.uid == mUid) {
							isMember = true;
						}
						mems.add(info);
					}
					// mVer changes only after every member has parsed, so a failure partway
					// through still reports the version the task was given.
					mVer = jsonObject.getString("ver");		
					mHelper.onGrpMembersGetRes(0, mGid, mVer, isMember, mems, mHasCallBack);
					return;
				}
				mHelper.onGrpMembersGetRes(rescode, mGid, mVer, isMember, null, mHasCallBack);
				return;
			}
		} catch (Exception e) {
			IMLog.error("GrpMembersGetTask.queryGrpMembers, e=" + e.getMessage());
		}
		mHelper.onGrpMembersGetRes(1, mGid, mVer, isMember, null, mHasCallBack);
	}

}
