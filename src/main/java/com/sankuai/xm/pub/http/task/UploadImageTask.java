/*
 * Uploads a local image by HTTP PUT and reports the result through the handler's onUploadRes. A
 * failed attempt may repost this same instance to AsyncExecutor, so mRetries, mLastUploadLen and
 * mod carry over between attempts. On success the returned URLs and token are written into the
 * task's own clone of the message before it is handed back.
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
import com.sankuai.xm.pub.switchs.ImageMsgSwitch;

import java.io.File;

public class UploadImageTask implements Runnable
{
    private ImageMsgSwitch mHandler = null;
    private short mAppid = 0; // app id
    private long mUid = 0; // 用户id
    private String mCookie = null;
    private String mFileType = null;
    private PubMsgInfo mMsgInfo = null;
    private int mRetries = 0;
    /**
     * Delays by retry count: 0 waits 10000, 1 waits 20000, and 2 or more wait 30000 (getRetryDelay
     * clamps to the last entry).
     */
    private int[] retry_times = {10000,20000,30000};
    /**
     * Largest byte count reported so far; progress callbacks that don't exceed it are ignored,
     * including on a retry, since the field is never reset.
     */
    private long mLastUploadLen;
    /**
     * Index of the next 5% step: a progress notification is sent only once the percentage reaches
     * mod * 5.
     */
    private int mod = 1;
    private PubMgr mPubMgr;

    public UploadImageTask(ImageMsgSwitch mgr, PubMsgInfo info, short appid, long myUid, String cookie, String fileType)
    {
        this.mHandler = mgr;
        this.mAppid = appid;
        this.mUid = myUid;
        this.mCookie = cookie;
        this.mFileType = fileType;
        // The clone is what receives the upload results and is passed to onUploadRes.
        this.mMsgInfo = info.clone();
        if (this.mHandler != null)
            mPubMgr = mHandler.getPubMgr();
    }

    @Override
    public void run()
    {
        this.postFile();
    }

    // upload result status: 3 = failed, 4 = succeeded
    private void postFile() {
        // A kicked or logged-off session fails at once, with no request and no retry.
        if(mPubMgr.isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadRes(3, mMsgInfo);
        } else {
            try {
                File file = new File(mMsgInfo.content);
                long len = file.length();
                int timeOut = SDKBaseUtils.getUploadTimeOut(len);
                // With no separator, lastIndexOf gives -1 and the whole path becomes the name
                // header.
                int index = mMsgInfo.content.lastIndexOf(File.separator);
                String name = mMsgInfo.content.substring(index + 1);
                String originAsBig;
                // When reserve32_4 is 1, origin-as-big is sent as false and the success branch
                // also stores the original URL in content_reserve3.
                if (mMsgInfo.reserve32_4 == 1) {
                    originAsBig = "false";
                } else {
                    originAsBig = "true";
                }
                String uploadUrl = HttpConst.getUrl(mHandler.getPubMgr().getSDK().getLoginSDK().getUseTestEnv(), 11);
                String contentType = "image/";
                // Matching is exact and case-sensitive, so "jpg", "PNG" or anything else is sent
                // as image/jpeg.
                if(mFileType.equals("png"))
                    contentType = contentType + "png";
                else if(mFileType.equals("bmp"))
                    contentType = contentType + "bmp";
                else if(mFileType.equals("gif"))
                    contentType = contentType + "gif";
                else
                    contentType = contentType + "jpeg";
                HttpRequest.keepAlive(true);
                HttpRequest req = HttpRequest.put(uploadUrl).readTimeout(timeOut).connectTimeout(5000).header("Content-Type", contentType).
                        header("u", Long.valueOf(mUid)).header("ck", mCookie).
                        header("ai", Short.toString(mAppid)).header("dt", Byte.valueOf((byte) 1)).
                        header("version", LoginMyInfo.getInstance().getAppVersion()).header("name", name).
                        header("thumbnail", "true").header("big", "true").
                        header("origin-as-big", originAsBig).header("secure", "false").
                        progress(new HttpRequest.UploadProgress() {
                            @Override
                            public void onUpload(long current, long total) {
                                // The library passes (current, total) but onUploadProgress takes
                                // (total, uploaded), hence the swap.
                                onUploadProgress(total, current);
                            }
                        }).send(file);
                String result = req.body();
                PubLog.log("UploadImageTask.postFile, result=" + result + ", url=" + uploadUrl);
                // A null body, rescode 0 without a data object, or any other non-zero code besides
                // 1000 and 20 falls through to the retry step.
                if (result != null) {
                    JSONObjectWrapper obj = new JSONObjectWrapper(result);
                    int rescode = obj.getInt("rescode");
                    if (rescode == 0) {
                        JSONObjectWrapper dataObj = obj.getJsonObjectWrapper("data");
                        if (dataObj != null) {
                            String originurl = dataObj.getString("url");
                            String thumbnailurl = dataObj.getString("thumb_url");
                            String bigUrl = dataObj.getString("big_url");
                            String token = dataObj.getString("token");
                            mMsgInfo.content_reserve1 = thumbnailurl;
                            mMsgInfo.content_reserve2 = bigUrl;
                            if (mMsgInfo.reserve32_4 == 1) {
                                mMsgInfo.content_reserve3 = originurl;
                            }
                            mMsgInfo.reserve_string3 = token;
                            mHandler.onUploadRes(4, mMsgInfo);
                            PubLog.log("UploadImageTask.postFile, url=" + originurl);
                            return;
                        }
                    } else if (rescode == 1000 || rescode == 20) {
                        uploadFailEvent();
                        mHandler.onUploadRes(3, mMsgInfo);
                        return;
                    }
                }
            } catch (HttpRequest.HttpRequestException he) {
                PubLog.error("UploadImageTask.postFile, http request exception=" + he.getMessage());
            } catch (Exception e) {
                PubLog.error("UploadImageTask.postFile, exception=" + e.getMessage());
            }
            // mRetries is read before it is incremented: failures at 0, 1 and 2 schedule reruns,
            // and the failure at 3 ends the task, so at most four attempts run.
            if (mRetries <= 2) {
                AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
                mRetries++;
            } else {
                uploadFailEvent();
                mHandler.onUploadRes(3, mMsgInfo);
            }
        }
    }

    private int getRetryDelay(int retry)
    {
        return retry < 2 ?  retry_times[retry] : retry_times[2];
    }

    /**
     * Example with total 200: uploaded 20 is 10%, which passes quota 5, so 10 is sent and mod
     * becomes 2. Uploaded 22 is 11%, which passes quota 10, so 11 is sent and mod becomes 3.
     * Uploaded 24 is 12%, which is below 15, so nothing is sent.
     */
    private void onUploadProgress(long total, long uploaded) {
        if (mPubMgr != null && uploaded > mLastUploadLen) {
            mLastUploadLen = uploaded;
            // The multiply is done in long, and the division truncates, e.g. 199 of 200 gives 99.
            int schedule = (int) (uploaded * 100 / total);//进度百分比
            int quota = mod * 5;//通知阈值
            if (schedule >= quota) {
                mPubMgr.notifyUploadProgress(mMsgInfo.msgUuid, schedule);
                mod++;
            }
        }
    }

    /**
     * Runs on every failure path before onUploadRes(3).
     */
    private void uploadFailEvent() {
        if (mMsgInfo != null) {
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
