/*
 * Uploads the image at mPath as the user's portrait in one HTTP POST whose body is the raw file.
 * It then chains to an UploadPortraitInfoTask on the same worker, passing the URLs the server
 * returns. An empty reply, an exception, a nonzero rescode or a missing data object counts as a
 * failed attempt. Each failed attempt lowers the retry count and re-posts this same instance after
 * one second, until the count runs out and the manager gets result 1 with null URLs.
 */
package com.sankuai.xm.uinfo.http.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.utils.FileType;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.protobase.utils.SDKBaseUtils;
import com.sankuai.xm.uinfo.UInfoConst;
import com.sankuai.xm.uinfo.UInfoMgr;
import com.sankuai.xm.uinfo.UInfoWorker;
import com.sankuai.xm.uinfo.task.BaseTask;
import com.sankuai.xm.uinfo.util.UInfoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class UploadPortraitFileTask extends BaseTask {
    private UInfoMgr mUInfoMgr = null;
    private UInfoWorker mUInfoWorker = null;

    private short mAppid = 0;
    private long mUid = 0;
    private String mCookie = null;
    private String mPath = null;
    /**
     * Counts total attempts, not extra retries: with 3 the task runs, fails to 2, re-runs, fails
     * to 1, re-runs, fails to 0 and reports; 1 or 0 both give a single attempt.
     */
    private int mRetryCount = 0;
    private final static int RETRY_DELAY_MILLIS = 1000;

    public UploadPortraitFileTask(UInfoMgr uinfo, UInfoWorker worker, short appId, long myuid, String cookie,
                                  String path, int retry) {
        super("UploadPortraitFileTask");
        this.mUInfoMgr = uinfo;
        this.mUInfoWorker = worker;
        this.mAppid = appId;
        this.mUid = myuid;
        this.mCookie = cookie;
        this.mPath = path;
        this.mRetryCount = retry;
    }

    @Override
    public void run() {
        postFile();
    }

    // 上传头像
    private void postFile() {
        String url = UInfoConst.getUrl(12);
        try {
            String contentType = "image/";
            String fileType = FileType.getFileType(mPath);
            // A tif extension maps to image/tiff, and any unlisted type such as webp falls back to
            // image/jpeg; a null type would make the switch throw, which is caught below and
            // counts as a failed attempt.
            switch (fileType) {
                case "jpg":
                case "png":
                case "bmp":
                case "gif":
                    contentType += fileType;
                    break;
                case "tif":
                    contentType += "tiff";
                    break;
                default:
                    contentType += "jpeg";
                    break;
            }
            File file = new File(mPath);
            // The read timeout scales with the file size through SDKBaseUtils, while connecting is
            // capped at a fixed five seconds.
            int timeout = SDKBaseUtils.getUploadTimeOut(file.length());
            // This HttpRequest setting is static and sets the process-wide http.keepAlive
            // property, so it affects other connections as well.
            HttpRequest.keepAlive(true);
            HttpRequest http = HttpRequest.post(url);
            String post = http.readTimeout(timeout).connectTimeout(5 * 1000).header("Content-Type", contentType)
                    .header("u", mUid).header("ck", mCookie).header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1).header("version", LoginMyInfo.getInstance().getAppVersion()).send(file)
                    .body();
            // Leaving these checks without returning leads to the retry step below.
            if (!TextUtils.isEmpty(post)) {
                UInfoLog.log("UploadPortraitFileTask.run, result=" + post);
                JSONObjectWrapper json = new JSONObjectWrapper(post);
                if (json.getInt("rescode") == 0) {
                    JSONObjectWrapper data = json.getJsonObjectWrapper("data");
                    if (data != null) {
                        String avatar_url = data.getString("avatar_url");
                        String big_avatar_url = data.getString("big_avatar_url");
                        // With both URLs empty the task ends here with no retry, and reports
                        // failure through onUploadPortraitRes.
                        if (TextUtils.isEmpty(avatar_url) && TextUtils.isEmpty(big_avatar_url)) {
                            UInfoLog.error("UploadPortraitFileTask upload portrait file returned no url");
                            mUInfoMgr.onUploadPortraitRes(1, null, null);
                            return;
                        }
                        // 调用更新头像信息，比如URL信息
                        UploadPortraitInfoTask task =
                                new UploadPortraitInfoTask(mUInfoMgr, mUInfoWorker, mUid, mAppid, mCookie,
                                        big_avatar_url, avatar_url, 3);
                        // Success returns here without touching the retry count, so the manager's
                        // result now comes from the info task. That task gets big_avatar_url as
                        // its picture URL, avatar_url as its thumbnail and three attempts of its
                        // own.
                        mUInfoWorker.post(task);
                        return;
                    }
                }
            }
        } catch (HttpRequest.HttpRequestException he) {
            UInfoLog.log("UploadPortraitFileTask.postFile, http request exception=" + he.getMessage());
        } catch (Exception e) {
            UInfoLog.log("UploadPortraitFileTask.postFile, exception=" + e.getMessage());
        }
        mRetryCount--;
        // 重试失败的话通过回调处理
        if (mRetryCount > 0) {
            // Re-posting this same instance keeps the decremented count, so each retry draws on
            // the one budget.
            mUInfoWorker.post(this, RETRY_DELAY_MILLIS);
        } else {
            UInfoLog.error("UploadPortraitFileTask upload portrait file fail");
            mUInfoMgr.onUploadPortraitRes(1, null, null);
        }
    }

    private static String fileMd5(String filePath) {
        File file = new File(filePath);
        return fileMd5(file);
    }

    /**
     * Streams the file into MD5 in 4096-byte chunks; a null file gives null, while a read failure
     * leaves the digest null and so yields an empty string.
     */
    private static String fileMd5(File file) {
        if (file == null) {
            return null;
        }
        FileInputStream fis = null;
        byte[] digest = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int length = -1;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((length = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, length);
            }
            digest = md5.digest();
        } catch (Exception e) {
            UInfoLog.error("UploadPortraitFileTask fileMd5 error: " + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    UInfoLog.error("UploadPortraitFileTask fileMd5 error: " + e.toString());
                }
            }
        }
        return bytesToHexString(digest);
    }

    private static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) {
            for (byte aB : b) {
                // Adding 0x100 forces three hex digits so that substring(1) keeps any leading
                // zero: 0x0A becomes 266, then "10a", then "0a", and -1 masks to 255, then "1ff",
                // then "ff".
                sb.append(Integer.toString((aB & 0xff) + 0x100, 16).substring(1));
            }
        }
        return sb.toString();
    }

}
