/*
 * Uploads a local file for a public-account message with an HTTP PUT and reports progress and the
 * result to PubMgr and the FileMsgSwitch handler. On a zero rescode with a data object it stores
 * the returned url and token in the message and reports 4. A kick/logout state, rescode 1000 or
 * 20, or exhausted retries logs an upload-failure event and reports 3. Other failures reschedule
 * the same instance, so mRetries, mLastUploadLen and mod persist across attempts.
 */
package com.sankuai.xm.pub.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.protobase.utils.SDKBaseUtils;
import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.http.HttpConst;
import com.sankuai.xm.pub.switchs.FileMsgSwitch;

import java.io.File;

public class UploadFileTask implements Runnable {

    private FileMsgSwitch mHandler = null;
    private PubMsgInfo mMsgInfo = null;
    private long mUid = 0L;            // uid
    private short mAppid = 0;       // appid
    private String mCookie = null;
    private int mRetries = 0;

    /**
     * Retry delays in milliseconds: 10 s, 20 s, then 30 s for every later retry.
     */
    private int[] retry_times = {10000, 20000, 30000};

    private long mLastUploadLen;
    /**
     * Next progress step: a notice is sent once the percentage reaches mod * 3.
     */
    private int mod = 1;
    private PubMgr mPubMgr;

    public UploadFileTask(FileMsgSwitch handler, PubMsgInfo msgInfo, long uid, short appid, String cookie) {
        mHandler = handler;
        mMsgInfo = msgInfo.clone();
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        if (mHandler != null) {
            mPubMgr = mHandler.getPubMgr();
        }
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public void run() {
        uploadFile();
    }

    private void uploadFile() {
        // Checked on every attempt, including retries, so a logout during the backoff stops the
        // upload before another request is made.
        if (mPubMgr.isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadFileRes(3, mMsgInfo);
            return;
        }

        try {
            // content holds the local path of the file to send.
            File file = new File(mMsgInfo.content);

            long len = file.length();
            // The read timeout is derived from the file length, while the connect timeout stays
            // fixed.
            int timeOut = SDKBaseUtils.getUploadTimeOut(len);

            String uploadUrl = HttpConst.getUrl(mHandler.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 1);
            HttpRequest.keepAlive(true);

            String result = HttpRequest.put(uploadUrl)
                    .readTimeout(timeOut)
                    .connectTimeout(5000)
                    .header("Content-Type", "application/octet-stream")
                    .header("u", mUid)
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", Byte.valueOf((byte) 1))
                    .header("version", LoginMyInfo.getInstance().getAppVersion())
                    .header("name", mMsgInfo.content_reserve1)      // 文件名
                    .header("secure", "false")
                    .progress(new HttpRequest.UploadProgress() {
                        @Override
                        public void onUpload(long uploaded, long total) {
                            onUploadProgress(total, uploaded);
                        }
                    })
                    .contentLength((int) file.length())
                    .useCaches(false)
                    .send(file).body();

            if (result != null) {
                JSONObjectWrapper obj = new JSONObjectWrapper(result);
                int rescode = obj.getInt("rescode");

                if (rescode == 0) {
                    JSONObjectWrapper dataObj = obj.getJsonObjectWrapper("data");

                    // A zero rescode without a data object falls through to the retry logic below.
                    if (dataObj != null) {
                        String url = dataObj.getString("url");
                        String token = dataObj.getString("token");

                        mMsgInfo.content_reserve3 = url;
                        mMsgInfo.reserve_string3 = token;
                        mHandler.onUploadFileRes(4, mMsgInfo);
                        PubLog.log("UploadFileTask.uploadFile, result=" + result + ", url=" + url);
                        return;
                    }
                } else if (rescode == 1000 || rescode == 20) {      // 被踢下线了或未登录
                    uploadFailEvent();
                    mHandler.onUploadFileRes(3, mMsgInfo);
                    return;
                }
            }
        } catch (HttpRequest.HttpRequestException he) {
            PubLog.error("UploadFileTask.uploadFile, http request exception=" + he.getMessage());
        } catch (Exception e) {
            PubLog.error("UploadFileTask.uploadFile, exception=" + e.toString());
        }

        // Allows three retries after the first attempt, so a fourth failure reports 3. Rescodes
        // other than 0, 1000 and 20 also land here and are retried.
        if (mRetries <= 2) {
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
            mRetries++;
        } else {
            uploadFailEvent();
            mHandler.onUploadFileRes(3, mMsgInfo);
        }
    }

    private int getRetryDelay(int retry) {
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }

    /**
     * Sends at most one notice per callback, and only when uploaded grows. Example with total 1000
     * and mod 1: uploaded 30 gives 3 percent, meets quota 3 and notifies, and mod becomes 2.
     * Uploaded 50 gives 5, under 6, so there is no notice. Uploaded 100 gives 10 and notifies
     * once, raising mod only to 3.
     */
    private void onUploadProgress(long total, long uploaded) {
        if (mPubMgr == null) {
            return;
        }
        // mLastUploadLen is not reset between retries, so progress from a new attempt is ignored
        // until it passes the furthest point reached before.
        if (uploaded > mLastUploadLen) {
            mLastUploadLen = uploaded;
            int schedule = (int) (uploaded * 100 / total);
            int quota = mod * 3;
            if (schedule >= quota) {
                mPubMgr.notifyUploadProgress(mMsgInfo.msgUuid, schedule);
                mod++;
            }
        }
    }

    /**
     * Records a failure event keyed by the message uuid for log reporting.
     */
    private void uploadFailEvent() {
        if (mMsgInfo != null) {
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
