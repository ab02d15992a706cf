/*
 * Uploads a local voice recording by HTTP PUT as audio/amr and reports the result through the
 * audio switch's onUploadRes. Transient failures repost this instance with increasing delays, up
 * to three reruns. Unlike the image and video uploads it sends no progress notifications.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.protobase.utils.SDKBaseUtils;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.http.HttpConst;
import com.sankuai.xm.pub.switchs.AudioMsgSwitch;

import java.io.File;

public class UploadVoiceMailTask implements Runnable {

    private AudioMsgSwitch mHandler = null;
    private short mAppid = 0; //app id
    private long mUid = 0; //用户id
    private String mCookie = null;
    private PubMsgInfo mMsgInfo = null;
    private int mRetries = 0;
    private int[] retry_times = {10000,20000,30000};

    public UploadVoiceMailTask(AudioMsgSwitch mgr, PubMsgInfo msg, short appid, long myUid, String cookie) {
        mHandler = mgr;
        // The clone, not the caller's object, receives the uploaded URL and token.
        mMsgInfo = msg.clone();
        this.mAppid = appid;
        this.mUid = myUid;
        this.mCookie = cookie;
    }

    @Override
    public void run() {
        uploadVoiceMail();
    }

    // upload result status: 3 = failed, 4 = succeeded
    private void uploadVoiceMail() {
        // A kicked or logged-off session logs the failure event and returns status 3 without
        // trying the upload.
        if(mHandler.getPubMgr().isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadRes(3, mMsgInfo);
        } else {
            try {
                File file = new File(mMsgInfo.content);
                long len = file.length();
                int timeOut = SDKBaseUtils.getUploadTimeOut(len);
                String uploadUrl = HttpConst.getUrl(mHandler.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 12);
                HttpRequest.keepAlive(true);
                // No progress listener is attached, so nothing is reported until the whole body
                // has been sent.
                HttpRequest req = HttpRequest.put(uploadUrl).readTimeout(timeOut).connectTimeout(5000).header("Content-Type", "audio/amr").header(
                        "u", Long.valueOf(mUid)).header("ck", mCookie).header("ai",
                        Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1)).header("version",
                        LoginMyInfo.getInstance().getAppVersion()).header("secure", "false").send(file);
                String result = req.body();
                if (result != null) {
                    JSONObjectWrapper obj = new JSONObjectWrapper(result);
                    int rescode = obj.getInt("rescode");
                    // Only rescode 0 with a data object succeeds; the URL is stored in
                    // content_reserve1 and content keeps the local path.
                    if (rescode == 0) {
                        JSONObjectWrapper dataObj = obj.getJsonObjectWrapper("data");
                        if (dataObj != null) {
                            String url = dataObj.getString("url");
                            String token = dataObj.getString("token");
                            mMsgInfo.content_reserve1 = url;
                            mMsgInfo.reserve_string3 = token;
                            mHandler.onUploadRes(4, mMsgInfo);
                            ProtoLog.log("UploadVoiceMailTask.postFile, result=" + result + ", url=" + url);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        uploadFailEvent();
                        mHandler.onUploadRes(3, mMsgInfo);
                        return;
                    }
                }
            } catch (Exception e) {
                ProtoLog.error("UploadVoiceMailTask.uploadVoiceMial, ex=" + e.getMessage());
            }

            // Failures with mRetries at 0, 1 and 2 rerun after 10000, 20000 and 30000; the next
            // failure gives up.
            if (mRetries <= 2) {
                AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                mRetries++;
            } else {
                uploadFailEvent();
                mHandler.onUploadRes(3, mMsgInfo);
            }
        }
    }

    /**
     * Counts of 2 or more all map to the last entry, 30000.
     */
    private int getRetryDelay(int retry)
    {
        return retry < 2 ?  retry_times[retry] : retry_times[2];
    }

    /**
     * Logs a failure event keyed by the message uuid, and only when a message is present.
     */
    private void uploadFailEvent() {
        if (mMsgInfo != null) {
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
