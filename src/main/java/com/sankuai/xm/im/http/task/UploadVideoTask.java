/*
 * Uploads a video file, whose local path is read from content_reserve2 of a cloned message, with a
 * single HTTP PUT and reports the outcome to the VideoMsgHandler. On success the clone's content
 * is replaced by the returned url, content_reserve1 gets the screenshot url and reserve_string3
 * the token, then onUploadRes receives 4. Logout or kick, result codes 1000 and 20, and a fourth
 * failed attempt log an event and report 3. Other failures repost this instance through
 * AsyncExecutor with growing delays, and the retry count and progress fields are kept between
 * attempts.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.handler.VideoMsgHandler;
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
 * 上传视频
 * @hide
 */
public class UploadVideoTask implements Runnable
{
    private VideoMsgHandler mHandler = null;
    private short mAppid = 0;
    private long mUid = 0;
    private String mCookie = null;
    private MsgInfo mMsgInfo = null;
    private int mRetries = 0;

    private int mod = 1;
    private int[] retry_times = { 10000, 20000, 30000 };
    private long mLastUploadLen;

    /**
     * 上传视频
     *
     * @param mgr    VideoMsgHandler
     * @param msg    MsgInfo
     * @param appId  appId
     * @param myUid  uid
     * @param cookie cookie
     */
    public UploadVideoTask(VideoMsgHandler mgr, MsgInfo msg, short appId, long myUid, String cookie) {
        mHandler = mgr;
        mMsgInfo = msg.clone();
        mAppid = appId;
        mUid = myUid;
        mCookie = cookie;
    }

    public void run() {
        uploadVideo();
    }

    private void uploadVideo() {
        // The handler's IMMgr is looked up on each use rather than cached, and it is checked
        // before every attempt so that queued retries stop after logout.
        if (mHandler.getIMMgr().isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadRes(3, mMsgInfo);
            return;
        }
        String uploadUrl = HttpConst.getUrl(mHandler.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 13);

        try {
            // The local path is held in content_reserve2, while content is overwritten with the
            // remote url on success.
            File file = new File(mMsgInfo.content_reserve2);
            long len = file.length();
            // The read timeout scales with the file length through SDKBaseUtils; the connect
            // timeout is fixed at 5000.
            int timeOut = SDKBaseUtils.getUploadTimeOut(len);
            HttpRequest.keepAlive(true);
            String result = HttpRequest.put(uploadUrl)
                    .readTimeout(timeOut)
                    .connectTimeout(5 * 1000)
                    .header("Content-Type", "video/mpeg")
                    .header("u", mUid)
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1)
                    .header("version", LoginMyInfo.getInstance().getAppVersion())
                    .header("contentType", "video/mpeg")
                    .header("secure", "false")
                    .progress(new HttpRequest.UploadProgress() {
                        @Override
                        public void onUpload(long current, long total) {
                            onUploadProgress(total, current);

                        }
                    })
                    .contentLength((int) len).useCaches(false)
                    .send(file).body();

            // A null body, a rescode 0 without a data object, or any unlisted rescode falls
            // through to a retry.
            if (result != null) {
                ProtoLog.log("UploadVideoTask.uploadVideo, result=" + result);

                JSONObjectWrapper obj = new JSONObjectWrapper(result);
                int rescode = obj.getInt("rescode");
                if (rescode == 0) { // success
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
                } else if (rescode == 1000 || rescode == 20) { // fails without retry
                    uploadFailEvent();
                    mHandler.onUploadRes(3, mMsgInfo);
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from parsing the reply, is only logged and then treated
            // as a retryable failure.
            ProtoLog.error("UploadVideoTask.uploadVideo, ex=" + ex.getMessage());
        }

        // mRetries values 0, 1 and 2 schedule delays of 10000, 20000 and 30000; at 3 the upload is
        // reported as failed, so at most four attempts run.
        if (mRetries <= 2) {
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
        } else {
            uploadFailEvent();
            mHandler.onUploadRes(3, mMsgInfo);
        }
    }

    private void onUploadProgress(long total, long current) {
        // Returns silently when there is no manager; progress then goes unreported while the
        // upload itself continues.
        IMMgr imMgr = mHandler.getIMMgr();
        if (imMgr == null) {
            return;
        }
        if (current > mLastUploadLen) {
            mLastUploadLen = current;
            // Example: current 450 of total 1000 gives 45, which passes any lower threshold, so it
            // is reported once and the threshold rises by only 5.
            int sent = (int) (current * 100 / total);
            int step = mod * 5;
            if (sent >= step) {
                imMgr.notifyUploadProgress(mMsgInfo.msgUuid, sent);
                mod++;
            }
        }
    }

    /**
     * 如果超过重试2次还没成功，则使用30s的重试间隔
     *
     * @param retry 重试次数
     * @return 间隔
     */
    private int getRetryDelay(int retry) {
        // Indices 0 and 1 map directly; any retry from 2 up uses the last entry.
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }

    private void uploadFailEvent() {
        if (mMsgInfo != null) {
            // Logged once per failure report, keyed by the message uuid.
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
