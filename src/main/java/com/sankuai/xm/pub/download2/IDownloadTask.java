/*
 * Downloads one URL into a ".tmp" file beside the target path and moves it onto the target when
 * the download succeeds. run first checks the preconditions in checkCondition. downloadFile then
 * sends a GET with the login headers and streams the body to the temp file through transferData,
 * which reports progress and polls for cancellation after each buffer. The outcome code (100
 * success, 101 cancel, others error) picks the handling in handleDownloadRes. A failed attempt may
 * repost this same instance after a delay, so retries, mod and lastDownloadLen carry over from one
 * run to the next.
 */
package com.sankuai.xm.pub.download2;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.PubLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IDownloadTask implements Runnable {

    /**
     * Size of the buffer that each read from the response stream fills and each write to the temp
     * file uses.
     */
    private static final int MAX_BUFFER = 8192;

    private String mDownloadUrl;//下载url

    private String mFilePath;//本地存储位置路径

    private FileOutputStream mStream;

    private HttpRequest mRequest;

    /**
     * Retry delays in milliseconds, indexed by getRetryDelay.
     */
    private int[] retry_times = new int[]{10000, 20000, 30000};

    /**
     * Bytes written in the current attempt; reset to zero at the start of each attempt.
     */
    private int mCurLen;

    private long mTotleLen;

    /**
     * Number of retries already scheduled. Setting it to 3 makes the next onDownloadFailure final
     * instead of reposting.
     */
    private int retries;

    /**
     * Count of progress reports sent, never reset. The next report needs at least mod*5 percent.
     */
    private int mod;

    /**
     * Furthest byte count reached by an earlier failed attempt; progress is reported again only
     * once a rerun gets back to it.
     */
    private long lastDownloadLen;

    private long mUid;

    private String mCookie;

    private short mAppid;

    private String mAppVersion;

    private String mDownloadToken;

    public IDownloadTask(String url, String filePath, String downloadToken) {
        // Login identity is captured once here, and every rerun of this instance sends these same
        // values.
        mUid = LoginMyInfo.getInstance().getUid();
        mCookie = LoginMyInfo.getInstance().getCookie();
        mAppid = LoginMyInfo.getInstance().getAppId();
        mAppVersion = LoginMyInfo.getInstance().getAppVersion();
        mDownloadUrl = url;
        mFilePath = filePath;
        mDownloadToken = downloadToken;
    }

    @Override
    public void run() {
        if (checkCondition()) {
            downloadFile();
        }
    }

    private void downloadFile() {
        // Status 2 is posted before the temp file or the network is touched.
        DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 2);
        // 120: unknown error, 100: success
        int downloadRes = 120;
        // Each attempt restarts at byte zero because initDownloderFile deletes any old temp file.
        mCurLen = 0;
        try {
            initDownloderFile();
            HttpRequest.keepAlive(true);
            mRequest = HttpRequest.get(mDownloadUrl).readTimeout(5 * 60 * 1000).connectTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8").header("u", mUid)
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1)
                    .header("token", mDownloadToken).header("version", mAppVersion);
            executeRequestResult(mRequest);
            // Reached only when transferData returned at end of stream, so 100 means the whole
            // body was written.
            downloadRes = 100;
        } catch (StopRequestException e) {
            e.printStackTrace();
            downloadRes = e.errorType;
        } catch (Exception e) {
            e.printStackTrace();
            PubLog.error("DownloadBaseTask.downloadFile, exception=" + e.getMessage());
        } finally {
            // Running in finally means streams are closed and the temp file is moved or deleted on
            // every outcome.
            handleDownloadRes(downloadRes);
        }
    }

    private void handleDownloadRes(int downloadRes) {
        try {
            // Flushing and closing before the move makes every written byte part of the moved
            // file.
            closeStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadRes == 100) {
            PubLog.error("DownloadBaseTask.downloadFile, success filePath = " + mFilePath + ",url =" + mDownloadUrl);
            // If the move fails, the task treats it as an ordinary failure and may retry.
            if(FileUtils.moveFile(getFileTempName(), mFilePath)) {
                deleteFile(getFileTempName());
                onDownloadSuccess();
            } else {
                onDownloadFailure();
            }
        } else {
            // Partial data is always discarded, so a retry never appends to an earlier attempt.
            deleteFile(getFileTempName());
            // 101: cancelled by the app
            if(downloadRes == 101) {
                DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 4);
                PubLog.error("DownloadBaseTask.downloadFile, StopRequestException current/totle byte = (" + mCurLen + "/" + mTotleLen + ")," + "ex = cancel download task by app");
            } else {
                onDownloadFailure();
            }
        }

    }

    private void closeStream() throws IOException {
        if (mStream != null) {
            mStream.flush();
            mStream.close();
            mStream = null;
        }
        if (mRequest != null && mRequest.stream() != null) {
            mRequest.stream().close();
            mRequest = null;
        }
    }

    private void initDownloderFile() throws StopRequestException {
        // Deleting a stale temp file matters because the stream opens in append mode. A file that
        // cannot be opened maps to code 103.
        File tmpFile = new File(getFileTempName());
        if(!tmpFile.exists()) {
            if(!tmpFile.getParentFile().exists()) {
                tmpFile.getParentFile().mkdirs();
            }
        } else {
            tmpFile.delete();
        }
        try {
            mStream = new FileOutputStream(tmpFile, true);
        } catch (FileNotFoundException e) {
            throw new StopRequestException(103, e.getMessage(), e);
        }
    }

    private String getFileTempName() {
        return mFilePath +  ".tmp";
    }

    private void deleteFile(String filepath) {
        try {
            FileUtils.deleteFile(filepath);
        } catch (Exception e) {
            PubLog.error("DownloadBaseTask.delete, ex=" + e.getMessage());
        }
    }

    private int getRetryDelay(int count) {
        // Maps retry count 0 to 10000, 1 to 20000, and 2 or more to 30000.
        return count < 2 ? retry_times[count] : retry_times[2];
    }

    public void onDownloadProgress(int current, int total) {
        // Progress is reported only when it reaches the next 5% step. Example: total 1000000,
        // current 150000 gives 15; with mod 3 the threshold is 15, so 15 is sent and mod becomes
        // 4. The multiply is done in long so mCurLen*100 cannot overflow int.
        mCurLen = current;
        if(mCurLen >= lastDownloadLen) {
            int progress = (int) (((long) mCurLen * 100) / total);
            int modProgress = (mod * 100) / 20;
            if (progress >= modProgress) {
                DownloadManager.getInstance().updateDownloadProgress(mDownloadUrl, progress > 100 ? 100 : progress);
                mod++;
            }
        }
    }

    public void onDownloadSuccess() {
        DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 3);
    }

    public void onDownloadFailure() {
        // With retries 0, 1 or 2 this instance is reposted after 10, 20 or 30 seconds, so there
        // are at most three reruns. After that, lastDownloadLen is cleared and status 3 is posted,
        // the same status posted on success.
        if(retries <= 2) {
            if(mCurLen >= lastDownloadLen) {
                lastDownloadLen = mCurLen;
            }
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(retries));
            retries++;
        } else {
            lastDownloadLen = 0;
            DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 3);
        }
    }

    private void executeRequestResult(HttpRequest mRequest) throws StopRequestException {
        // A 403 sets retries to 3, so the 102 failure thrown just below ends without a retry.
        if (mRequest.code() == 403) {
            retries = 3;
        }

        if (!mRequest.ok()) {
            throw new StopRequestException(102, mRequest.message());
        }

        mTotleLen = mRequest.contentLength();
        transferData(mRequest.stream());
    }

    private void transferData(InputStream entityStream) throws StopRequestException {
        // Loops until read returns -1. Each chunk is written, counted and reported, then the
        // cancel flag is checked, so cancellation takes effect only between buffers and throws
        // 101.
        byte data[] = new byte[MAX_BUFFER];
        for(;;) {
            int bytesRead;
            try {
                bytesRead = entityStream.read(data);
            } catch (IOException e) {
                throw new StopRequestException(102, "While reading response, " + e.toString(), e);
            }
            if(bytesRead == -1) {
                break;
            }

            writeDataToDestination(data, bytesRead);
            mCurLen += bytesRead;
            onDownloadProgress(mCurLen, (int)mTotleLen);

            if(checkIsCancel(mDownloadUrl)) {
                throw new StopRequestException(101, null);
            }
        }
    }

    private boolean checkIsCancel(String url) {
        return DownloadManager.getInstance().checkDownloadIsCancel(url);
    }

    private void writeDataToDestination(byte[] data, int bytesRead) throws StopRequestException {
        try {
            if (mStream != null) {
                mStream.write(data, 0, bytesRead);
            } else {
                // A missing stream or a write error maps to 120, which goes to the retry path.
                throw new StopRequestException(120, "tmp file stream is null");
            }
        } catch (IOException ex) {
            throw new StopRequestException(120, "can't write data into file", ex);
        }
    }

    private boolean checkCondition() {
        // Returns true only when the path is non-empty, the target file is absent, the session is
        // still active and the parent folder has permission. An existing target counts as success
        // without any network use. The other failures force retries to 3, so the failure is final.
        boolean result = false;
        if(TextUtils.isEmpty(mFilePath)) {
            lastDownloadLen = 0;
            retries = 3;
            onDownloadFailure();
        } else {
            File file = new File(mFilePath);
            if(file.exists()) {
                onDownloadSuccess();
            } else if(DownloadManager.getInstance().isKickedOrLogOff()){
                lastDownloadLen = 0;
                retries = 3;
                onDownloadFailure();
            } else if (!DownloadManager.getInstance().hasDownloadPermission(file.getParent())){
                lastDownloadLen = 0;
                retries = 3;
                onDownloadFailure();
                PubLog.error("IDownloadTask.checkCondition, no file write permission and download file, file = " + mFilePath);
            } else {
                result = true;
            }
        }
        return result;
    }
}
