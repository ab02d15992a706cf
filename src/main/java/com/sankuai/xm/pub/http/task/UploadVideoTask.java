/*
 * Uploads a local video file by HTTP PUT and hands the result to the video switch. Failed attempts
 * are retried by reposting this instance to AsyncExecutor with delays from retry_times. On success
 * the message content is replaced by the remote URL, and the screenshot URL and token are added.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.protobase.utils.SDKBaseUtils;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.http.HttpConst;
import com.sankuai.xm.pub.switchs.VideoMsgSwitch;

import java.io.File;

public class UploadVideoTask implements Runnable {
    private VideoMsgSwitch mHandler = null;
    private short mAppid = 0; //app id
    private long mUid = 0; //用户id
    private String mCookie = null;
    private PubMsgInfo mMsgInfo = null;
    private int mRetries = 0;
    private long mLastUploadLen;
    private int mod = 1;
    /**
     * Retry delays: count 0 uses 10000, 1 uses 20000, and 2 or more use 30000.
     */
    private int[] retry_times = {10000,20000,30000};


    public UploadVideoTask(VideoMsgSwitch mgr, PubMsgInfo msg, short appid, long myUid, String cookie) {
        mHandler = mgr;
        // All later writes go to this clone, which is the object passed to onUploadRes.
        mMsgInfo = msg.clone();
        this.mAppid = appid;
        this.mUid = myUid;
        this.mCookie = cookie;
    }

    @Override
    public void run() {
        uploadVideo();
    }

    // upload result status: 3 = failed, 4 = succeeded
    private void uploadVideo() {
        // A kicked or logged-off session ends the task immediately and schedules no retry.
        if(mHandler.getPubMgr().isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadRes(3, mMsgInfo);
        } else {
            // The URL is built before the try block, so an exception here is not caught by the
            // catch below.
            String uploadUrl = HttpConst.getUrl(mHandler.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 13);
            try {
                // The local video path is read from content_reserve2, not from content, which the
                // success branch overwrites with the remote URL.
                File file = new File(mMsgInfo.content_reserve2);
                long len = file.length();
                int timeOut = SDKBaseUtils.getUploadTimeOut(len);
                HttpRequest.keepAlive(true);
                HttpRequest req = HttpRequest.put(uploadUrl).readTimeout(timeOut).connectTimeout(5000).header(
                        "Content-Type", "video/mpeg").header("u", Long.valueOf(mUid)).header(
                        "ck", mCookie).header("ai", Short.toString(mAppid)).header(
                        "dt", Byte.valueOf((byte) 1)).header("version",
                        LoginMyInfo.getInstance().getAppVersion()).header("contentType",
                        "video/mpeg").header("secure", "false").
                                progress(new HttpRequest.UploadProgress() {
                                    @Override
                                    public void onUpload(long current, long total) {
                                        onUploadProgress(total, current);
                                    }
                                }).contentLength((int)len).useCaches(false).send(file);

                String result = req.body();
                // Only a non-null body is logged; a null body goes straight to the retry step.
                if (result != null) {
                    ProtoLog.log("UploadVideoTask.uploadVideo, result=" + result);
                    JSONObjectWrapper obj = new JSONObjectWrapper(result);
                    int rescode = obj.getInt("rescode");
                    if (rescode == 0) {
                        JSONObjectWrapper dataObj = obj.getJsonObjectWrapper("data");
                        if (dataObj != null) {
                            String url = dataObj.getString("url");
                            String thumbUrl = dataObj.getString("screenshot_url");
                            String token = dataObj.getString("token");
                            mMsgInfo.content = url;
                            mMsgInfo.content_reserve1 = thumbUrl;
                            mMsgInfo.reserve_string3 = token;
                            mHandler.onUploadRes(4, mMsgInfo);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        uploadFailEvent();
                        mHandler.onUploadRes(3, mMsgInfo);
                        return;
                    }
                }
            } catch (Exception e) {
                ProtoLog.error("UploadVideoTask.uploadVideo, ex=" + e.getMessage());
            }
            // Reposting passes the current count before incrementing it, giving delays 10000,
            // 20000 and 30000, and a fourth failure reports status 3.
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
     * The manager is fetched on every callback, and a null manager skips the update without
     * touching mLastUploadLen.
     */
    private void onUploadProgress(long total, long uploaded) {
        PubMgr mgr = mHandler.getPubMgr();
        if (mgr != null && uploaded > mLastUploadLen) {
            mLastUploadLen = uploaded;
            // Truncating percentage: for example, 50 of 300 bytes gives 16, which passes quota 5,
            // so 16 is notified once and mod becomes 2.
            int schedule = (int) (uploaded * 100 / total);//进度百分比
            int quota = mod * 5;//通知阈值

            if (schedule >= quota) {
                mgr.notifyUploadProgress(mMsgInfo.msgUuid, schedule);
                mod++;
            }
        }
    }


    private int getRetryDelay(int retry)
    {
        return retry < 2 ?  retry_times[retry] : retry_times[2];
    }

    private void uploadFailEvent() {
        if (mMsgInfo != null) {
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
