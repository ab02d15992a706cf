/*
 * Uploads a voice file, whose path is the cloned message's content, as audio/amr with a single
 * HTTP PUT and reports the outcome to the AudioMsgHandler. On success the returned url goes into
 * content_reserve1 and the token into reserve_string3, then onUploadRes is called with 4. Logout
 * or kick, result codes 1000 and 20, and exhausted retries log an event and report 3, while other
 * failures repost this instance through AsyncExecutor; no progress callback is attached.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.handler.AudioMsgHandler;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.protobase.utils.SDKBaseUtils;

import java.io.File;

/**
 * 
 * 上传语音
 * @hide
 */
public class UploadVoiceMailTask implements Runnable {

    private AudioMsgHandler mHandler = null;
	private short mAppid = 0;
	private long mUid = 0;
	private String mCookie = null;
    private MsgInfo mMsgInfo = null;
    private int mRetries = 0;
    
    private int[] retry_times = {10000, 20000, 30000 };

	/**
	 * 上传音频
	 * @param mgr AudioMsgHandler
	 * @param msg MsgInfo
	 * @param appId appId
	 * @param myUid uid
	 * @param cookie cookie
	 */
	public UploadVoiceMailTask(AudioMsgHandler mgr, MsgInfo msg, short appId, long myUid, String cookie)
	{
		super();
		mHandler = mgr;
		mMsgInfo = msg.clone();
		mAppid = appId;
		mUid = myUid;
		mCookie = cookie;
	}
	
	public void run() {
		uploadVoiceMail();
	}
	
	private void uploadVoiceMail() {
        // Checked before every attempt, so a reposted retry after logout fails without sending
        // anything.
        if (mHandler.getIMMgr().isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadRes(3, mMsgInfo);
            return;
        }
		String uploadUrl = HttpConst.getUrl(mHandler.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 12);
		
		try {
			File file = new File(mMsgInfo.content);
			long len = file.length();
			// The read timeout is derived from the file length; the connect timeout is fixed at
			// 5000.
			int timeOut = SDKBaseUtils.getUploadTimeOut(len);

			HttpRequest.keepAlive(true);
			String result = HttpRequest.put(uploadUrl)
				.readTimeout(timeOut)
				.connectTimeout(5*1000)
				.header("Content-Type", "audio/amr")
				.header("u", mUid)
				.header("ck", mCookie)
				.header("ai", Short.toString(mAppid))
				.header("dt", (byte) 1)
				.header("version", LoginMyInfo.getInstance().getAppVersion())
				.header("secure", "false")
				.send(file).body();

			// A null body, a rescode 0 without data, or any unlisted rescode falls through to the
			// retry step.
			if (result != null) {
				ProtoLog.log("UploadVoiceMailTask.postFile, result=" + result);
				
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				int rescode = obj.getInt("rescode");
				if (rescode == 0) { // success
					JSONObjectWrapper dataObj = obj.getJsonObjectWrapper("data");
					if (dataObj != null) {
						String url = dataObj.getString("url");
						String token = dataObj.getString("token");
						
						mMsgInfo.content_reserve1 = url;
						mMsgInfo.reserve_string3 = token;
						
						mHandler.onUploadRes(4, mMsgInfo);
						return;
					}
				} else if (rescode == 1000 || rescode == 20) { // fails without retry
					uploadFailEvent();
					mHandler.onUploadRes(3, mMsgInfo);
					return;
				}
			}
		} catch (Exception ex) {
			// Exceptions, including parse errors, are logged and then handled like any other
			// retryable failure.
			ProtoLog.error("UploadVoiceMailTask.uploadVoiceMial, ex=" + ex.getMessage());
		}
		
		// Failures at mRetries 0, 1 and 2 repost after 10000, 20000 and 30000; the fourth failure
		// reports 3.
		if (mRetries <= 2) {
			AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
			mRetries++;
		} else {
            uploadFailEvent();
			mHandler.onUploadRes(3, mMsgInfo);
		}
	}

	/**
	 * 如果超过重试2次还没成功，则使用30s的重试间隔
	 * @param retry 重试次数
	 * @return 间隔
	 */
	private int getRetryDelay(int retry) {
		// Retries from 2 upward all use the last delay.
		return retry < 2 ? retry_times[retry] : retry_times[2];
	}

    private void uploadFailEvent() {
        if (mMsgInfo != null) {
            // Records the failed message's uuid under a fixed event name.
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
