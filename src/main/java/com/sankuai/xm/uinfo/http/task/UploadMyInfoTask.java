/*
 * Uploads the basic profile fields of the current user, namely address, mobile, age and gender,
 * and passes the server's rescode to UInfoMgr.onUploadMyInfoRes along with the submitted values.
 * Fields that look unset are left out of the body, so the server sees only the ones the caller
 * supplied. A null body or an exception reports 1 with the same values.
 */
package com.sankuai.xm.uinfo.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

/**
 * 上传个人信息任务
 */
public class UploadMyInfoTask extends BaseTask {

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
	 * 地址
	 */
	private String mAddress;
	/**
	 * 手机号
	 */
	private String mMobile;
	/**
	 * 年龄
	 */
	private int mAge;
	/**
	 * 性别
	 */
	private int mGender;

	/**
	 * UploadMyInfoTask构造函数
	 * 
	 * @param mgr       UInfo管理器句柄
	 * @param myUid     自己的ID
	 * @param appid     应用ID
	 * @param cookie    认证信息
	 * @param address   地址
	 * @param mobile    手机号
	 * @param age       年龄
	 * @param gender    性别
	 */
	public UploadMyInfoTask(UInfoMgr mgr, long myUid, short appid, String cookie, String address, String mobile, int age, int gender) {
		super("UploadMyInfoTask");
		mUInfoMgr = mgr;
		mMyUid = myUid;
		mAppid = appid;
		mCookie = cookie;
		mAddress = address;
		mMobile = mobile;
		mAge = age;
		mGender = gender;
	}

	public void run() {
		// Uses the same URL index as UInfoUpdateTask, here with the short keys ad, m, ag and gd.
		String url = UInfoConst.getUrl(5);
		try {
			JSONObject json = new JSONObject();
			// Null and empty strings are both treated as not set and are omitted.
			if (mAddress != null && mAddress.length() > 0) {
				json.put("ad", mAddress);
			}
			if (mMobile != null && mMobile.length() > 0) {
				json.put("m", mMobile);
			}
			// An age of 0 or below is not sent.
			if (mAge > 0) {
				json.put("ag", mAge);
			}
			// Only 1 and 2 are sent as gender; a value such as 0 or 3 is dropped. If every field
			// is dropped, an empty object is still posted.
			if (mGender == 1 || mGender == 2) {
				json.put("gd", mGender);
			}
			UInfoLog.log("UploadMyInfoTask.run, url=" + url + ", json=" + json.toString());

			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url)
					.connectTimeout(5000)
					.readTimeout(5000)
							.header("Content-Type", "application/json").header("charset", "utf-8")
							.header("u", Long.toString(mMyUid))
							.header("ck", mCookie)
							.header("ai", Short.toString(mAppid))
							.header("dt", Integer.toString(1))
							.send(json.toString())
							.body();
			if (result != null) {
				UInfoLog.log("UploadMyInfoTask.run, result=" + result);
				JSONObjectWrapper jw = new JSONObjectWrapper(result);
				int rescode = jw.getInt("rescode");
				// The server code is passed on unchanged, not reduced to 0 or 1, and the callback
				// receives the original values even for fields that were left out of the body.
				mUInfoMgr.onUploadMyInfoRes(rescode, mAddress, mMobile, mAge, mGender);
				return;
			}
		} catch (Exception e) {
			UInfoLog.error("UploadMyInfoTask.run, e=" + e.getMessage());
		}
		// Reached when no body arrived or an exception was thrown; both are reported as 1.
		mUInfoMgr.onUploadMyInfoRes(1, mAddress, mMobile, mAge, mGender);
	}
}
