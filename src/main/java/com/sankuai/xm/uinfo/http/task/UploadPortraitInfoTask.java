/*
 * Sends the portrait URLs produced by a file upload to the user-info endpoint as a JSON body, then
 * passes the server's rescode and both URLs to the manager. Any reply that parses ends the task,
 * even one with a nonzero rescode. Only a null body or an exception spends an attempt, and each
 * one re-posts this instance after one second until the count reaches zero and result 1 is
 * reported.
 */
package com.sankuai.xm.uinfo.http.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoWorker;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import org.json.JSONObject;

public class UploadPortraitInfoTask extends BaseTask {

    private UInfoMgr mUInfoMgr = null;
    private UInfoWorker mUInfoWorker = null;

    private long mMyUid = 0;
    private short mAppid = 0;
    private String mCookie = null;
    private String mPicUrl = null;
    private String mThumbUrl = null;
    /**
     * Counts total attempts; the file task passes 3, which allows up to three runs.
     */
    private int mRetryCount = 0;
    private final static int RETRY_DELAY_MILLIS = 1000;

    public UploadPortraitInfoTask(UInfoMgr uinfo, UInfoWorker worker, long myuid, short appId, String cookie,
            String url, String thumbUrl, int retry) {
        super("UploadPortraitInfoTask");
        this.mUInfoMgr = uinfo;
        this.mUInfoWorker = worker;
        this.mMyUid = myuid;
        this.mAppid = appId;
        this.mCookie = cookie;
        this.mPicUrl = url;
        this.mThumbUrl = thumbUrl;
        this.mRetryCount = retry;
    }

    @Override
    public void run() {
        String url = UInfoConst.getUrl(5);
        try {
            JSONObject json = new JSONObject();
            // Empty URLs are left out, so with both empty the body is just {}; ba carries the
            // large picture and a carries the thumbnail.
            if (!TextUtils.isEmpty(mPicUrl)) {
                json.put("ba", mPicUrl);
            }
            if (!TextUtils.isEmpty(mThumbUrl)) {
                json.put("a", mThumbUrl);
            }
            UInfoLog.log("BuddyStarTask.run, url=" + url + ", json=" + json.toString());
            HttpRequest.keepAlive(true);
            HttpRequest http = HttpRequest.post(url);
            String post = http.connectTimeout(5 * 1000).readTimeout(5 * 1000).header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", Long.toString(mMyUid)).header("ck", mCookie)
                    .header("ai", Short.toString(mAppid)).header("dt", Integer.toString(1)).
                            send(json.toString()).body();
            if (post != null) {
                UInfoLog.log("UploadPortraitInfoTask.run, result=" + post);
                JSONObjectWrapper obj = new JSONObjectWrapper(post);
                int resCode = obj.getInt("rescode");
                mUInfoMgr.onUploadPortraitRes(resCode, mThumbUrl, mPicUrl);
                return;
            }
        } catch (Exception e) {
            UInfoLog.error("UploadPortraitInfoTask.run, exception: " + e.getMessage());
        }
        mRetryCount--;
        // 重试失败的话通过回调处理
        if (mRetryCount > 0) {
            mUInfoWorker.post(this, RETRY_DELAY_MILLIS);
        } else {
            UInfoLog.error("UploadPortraitInfoTask upload portrait info fail");
            // Unlike the file task's failure report, this one still passes both URLs.
            mUInfoMgr.onUploadPortraitRes(1, mThumbUrl, mPicUrl);
        }
    }
}
