/*
 * Uploads the local file named by a message's content with an HTTP PUT and reports the outcome to
 * a FileMsgHandler. Each run first fails with code 3 if the IM manager reports a kick or logoff.
 * Otherwise it streams the file and forwards progress to the IM manager at rising 3-percent
 * thresholds. A zero rescode with data stores the returned url and token on the message and
 * reports code 4. Rescode 1000 or 20 fails at once with code 3. Any other outcome reposts the task
 * after 10, 20 and 30 s, then reports code 3.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.handler.FileMsgHandler;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.protobase.utils.SDKBaseUtils;

import java.io.File;

public class UploadFileTask implements Runnable {
    private FileMsgHandler mHandler = null;
    private MsgInfo mMsgInfo = null;
    private long mUid = 0L;
    private short mAppid = 0;
    private String mCookie = null;
    private int mRetries = 0;
    /**
     * Highest byte count seen so far, so repeated or smaller progress callbacks are ignored. It is
     * kept across retries, so after a retry progress resumes only once the new upload passes the
     * old count.
     */
    private long mLastUploadLen;
    /**
     * The next progress threshold is mod*3 percent. It starts at 1 and rises by one on each
     * notification.
     */
    private int mod = 1;
    private int[] retry_times = new int[]{10000, 20000, 30000};
    private IMMgr mIMMgr;

    public UploadFileTask(FileMsgHandler handler, MsgInfo msgInfo, long uid, short appid, String cookie) {
        mHandler = handler;
        // The task edits and reports the object returned by clone(), not the msgInfo passed in.
        mMsgInfo = msgInfo.clone();
        mUid = uid;
        mAppid = appid;
        mCookie = cookie;
        if (mHandler != null) {
            // mIMMgr stays null when no handler is given, and onUploadProgress checks for that.
            mIMMgr = mHandler.getIMMgr();
        }
    }

    public void run() {
        uploadFile();
    }

    private void uploadFile() {
        // Checked on every run, so a retry scheduled before a logoff fails fast instead of
        // uploading.
        if (mIMMgr.isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadFileRes(3, mMsgInfo);
        } else {
            String uploadUrl = HttpConst.getUrl(mHandler.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 1);

            try {
                File file = new File(mMsgInfo.content);
                long len = file.length();
                // The read timeout scales with file size through SDKBaseUtils, while the connect
                // timeout is fixed at 5 s.
                int timeOut = SDKBaseUtils.getUploadTimeOut(len);
                IMLog.log("UploadFileTask.postFile, timeOut=" + timeOut + ", len=" + len + "," + "msgUuid = " + mMsgInfo.msgUuid);
                HttpRequest.keepAlive(true);

                // The stored file name comes from content_reserve1, and dt is always sent as the
                // byte 1.
                String result = HttpRequest.put(uploadUrl).
                        readTimeout(timeOut).
                        connectTimeout(5000).
                        header("Content-Type", "application/octet-stream").
                        header("u", Long.valueOf(mUid)).
                        header("ck", mCookie).
                        header("ai", Short.toString(mAppid)).
                        header("dt", Byte.valueOf((byte) 1)).
                        header("version", LoginMyInfo.getInstance().getAppVersion()).
                        header("name", mMsgInfo.content_reserve1).
                        header("secure", "false").
                        progress(new HttpRequest.UploadProgress() {
                    public void onUpload(long uploaded, long total) {
                        UploadFileTask.this.onUploadProgress(total, uploaded);
                    }
                }).
                        contentLength((int) file.length()).
                        useCaches(false).
                        send(file).
                        body();

                if (result != null) {
                    ProtoLog.log("UploadFileTask.uploadFile, result=" + result);
                    JSONObjectWrapper obj = new JSONObjectWrapper(result);
                    int rescode = obj.getInt("rescode");
                    if (rescode == 0) {
                        JSONObjectWrapper dataObj = obj.getJsonObjectWrapper("data");
                        // A zero rescode without data falls through to the retry decision below.
                        if (dataObj != null) {
                            String url = dataObj.getString("url");
                            String token = dataObj.getString("token");
                            mMsgInfo.content_reserve3 = url;
                            mMsgInfo.reserve_string3 = token;
                            mHandler.onUploadFileRes(4, mMsgInfo);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        uploadFailEvent();
                        mHandler.onUploadFileRes(3, mMsgInfo);
                        return;
                    }
                }
            } catch (HttpRequest.HttpRequestException he) {
                ProtoLog.error("UploadFileTask.uploadFile, http request exception=" + he.getMessage() + ", msgUuid = " + mMsgInfo.msgUuid);
            } catch (Exception e) {
                ProtoLog.error("UploadFileTask.uploadFile, exception=" + e.toString() + ", msgUuid = " + mMsgInfo.msgUuid);
            }

            // mRetries 0, 1 and 2 schedule retries after 10, 20 and 30 s. The fourth failed
            // attempt reports code 3.
            if (mRetries <= 2) {
                int delay = getRetryDelay(mRetries);
                AsyncExecutor.getInstance().postDelay(this, delay);
                ++mRetries;
            } else {
                uploadFailEvent();
                mHandler.onUploadFileRes(3, mMsgInfo);
            }
        }

    }

    private void onUploadProgress(long total, long uploaded) {
        if(mIMMgr != null){
            if(uploaded > mLastUploadLen) {
                mLastUploadLen = uploaded;
                // Example: with total 1000, uploaded 35 gives 3, which meets quota 3, so 3 is sent
                // and mod becomes 2; uploaded 50 gives 5, below 6, and is skipped. After a jump to
                // 40, mod only reaches 2, so later callbacks keep notifying until mod*3 passes the
                // percentage.
                int schedule = (int)(100L * uploaded / total);
                int quota = this.mod * 3;
                if(schedule >= quota) {
                    this.mIMMgr.notifyUploadProgress(this.mMsgInfo.msgUuid, schedule);
                    ++this.mod;
                }
            }
        }
    }

    private int getRetryDelay(int retry) {
        // The index is clamped to 2: retries 0, 1, and 2 or more give 10000, 20000 and 30000 ms.
        return retry < 2 ? this.retry_times[retry] : this.retry_times[2];
    }
    /**
     * Logs a failure event keyed by the message uuid. Every path that reports code 3 calls it
     * first.
     */
    private void uploadFailEvent(){
        if(mMsgInfo != null) {
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
