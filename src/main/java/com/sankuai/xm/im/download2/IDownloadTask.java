/*
 * Downloads one URL into a file as a Runnable. checkCondition decides whether to fetch at all,
 * downloadFile streams the HTTP body into a ".tmp" sibling of the target, and handleDownloadRes
 * either moves that file into place or reports failure. Status, progress and cancellation all go
 * through DownloadManager, keyed by the download URL. A failed attempt reposts the same instance
 * on AsyncExecutor with growing delays, so retries, lastDownloadLen and mod carry over from one
 * run to the next.
 */
package com.sankuai.xm.im.download2;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IDownloadTask implements Runnable {
    /**
     * Read buffer size, 8192 bytes; progress and cancellation are checked once per chunk of this
     * size.
     */
    private final static int MAX_BUFFER = 1024 * 8;

    private long mCurLen;
    /**
     * Total length taken from the response Content-Length; it is the denominator for progress
     * percentages.
     */
    private long mTotleLen;
    private String mFilePath;
    private String mDownloadUrl;
    private String mDownloadToken;

    private HttpRequest mRequest;
    private FileOutputStream mStream;

    /**
     * Bytes reached before the last failed attempt. A retry restarts from zero, so progress
     * updates are held back until the new attempt passes this length.
     */
    private long lastDownloadLen;
    /**
     * Failure count. Values 0 to 2 still reschedule; setting it to 3 forces the give-up branch of
     * onDownloadFailure.
     */
    private int retries;
    /**
     * Number of progress reports sent so far; the next report needs a percentage of at least mod
     * times 5.
     */
    private int   mod;
    /**
     * Delays in milliseconds before the first, second and third retry.
     */
    private int[] retry_times = {10000, 20000, 30000};
    /**
     * Login values are read once, when the task is constructed, so every retry sends the same
     * credentials.
     */
    private long mUid      = LoginMyInfo.getInstance().getUid();
    private String mCookie   = LoginMyInfo.getInstance().getCookie();
    private short mAppid    = LoginMyInfo.getInstance().getAppId();
    private String mAppVersion = LoginMyInfo.getInstance().getAppVersion();

    public IDownloadTask(String downloadUrl, String filePath, String downloadToken) {
        this.mDownloadUrl = downloadUrl;
        this.mFilePath = filePath;
        this.mDownloadToken = downloadToken;
    }

    @Override
    public void run() {
        // Each retry runs through here again, because onDownloadFailure posts this same instance.
        if (checkCondition()) {
            downloadFile();
        }
    }

    private void downloadFile() {
        // Starts as a failure code, so the finally block reports failure if a Throwable that
        // neither catch block handles escapes.
        int downloadResult = 120; // 文件下载或者获取结果
        DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 2);
        // Each attempt counts from byte zero because initDownloderFile discards any earlier temp
        // file.
        mCurLen = 0;
        try {
            initDownloderFile();
            HttpRequest.keepAlive(true);
            mRequest = HttpRequest.get(mDownloadUrl)
                    .readTimeout(300 * 1000)
                    .connectTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", mUid)
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1)
                    .header("token", mDownloadToken)
                    .header("version", mAppVersion);
            executeRequestResult(mRequest);
            downloadResult = 100;
        } catch (StopRequestException ex) {
            ex.printStackTrace();
            // The code carried by the exception picks the outcome in handleDownloadRes; for
            // example, 101 is thrown on a cancel.
            downloadResult = ex.errorType;
        } catch (Exception e) {
            downloadResult = 120;
            e.printStackTrace();
            IMLog.error("DownloadBaseTask.downloadFile, exception=" + e.getMessage());
        } finally {
            handleDownloadRes(downloadResult);
        }
    }

    private void initDownloderFile() throws StopRequestException {
        File tmpFile = new File(getFileTempName());

        // An existing temp file is deleted, so the append-mode stream below starts on an empty
        // file.
        if (!tmpFile.exists()) {
            if (!tmpFile.getParentFile().exists()) {
                tmpFile.getParentFile().mkdirs();
            }
        } else {
            tmpFile.delete();
        }

        try {
            mStream = new FileOutputStream(tmpFile, true);
        } catch (FileNotFoundException ex) {
            // A missing directory or an unwritable path ends here as code 103.
            throw new StopRequestException(103, ex.getMessage(), ex);
        }
    }

    private String getFileTempName() {
        return mFilePath + ".tmp";
    }

    private void deleteFile(String filepath) {
        try {
            FileUtils.deleteFile(filepath);
        } catch (Exception e) {
            IMLog.error("DownloadBaseTask.delete, ex=" + e.getMessage());
        }
    }

    private void handleDownloadRes(int downloadResult) {
        try {
            // Closing first flushes the temp file, so the move below sees the complete data.
            closeStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadResult == 100) {
            IMLog.log("DownloadBaseTask.downloadFile, success filePath = " + mFilePath + ",url =" + mDownloadUrl);

            // Code 100 only becomes success once the temp file is moved onto mFilePath; a failed
            // move goes down the retry path instead.
            if (FileUtils.moveFile(getFileTempName(), mFilePath)) {
                deleteFile(getFileTempName());
                onDownloadSuccess();
            } else {
                onDownloadFailure();
            }
        } else {
            // Every non-success outcome discards the partial temp file.
            deleteFile(getFileTempName());

            if (downloadResult == 101) {
                // A cancel sets status 4 and schedules no retry.
                DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 4);
                IMLog.error("DownloadBaseTask.downloadFile, StopRequestException current/totle byte = (" + mCurLen + "/" + mTotleLen + "),ex = cancel download task by app");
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

    private int getRetryDelay(int retry) {
        // retry 0 gives 10000, retry 1 gives 20000, and 2 or more gives 30000.
        return retry < 2 ? retry_times[retry] : retry_times[2];
    }

    public void onDownloadProgress(int current, int max) {
        mCurLen = current;
        if (mCurLen < lastDownloadLen) {
            return;
        }
        // percentage computed in long arithmetic so large files don't overflow
        int progress = (int) ((mCurLen * 100) / max);
        // With tmp = 5, reports come in roughly 5 percent steps. Starting from mod 0: progress 3
        // is sent and mod becomes 1, progress 4 is skipped, and progress 12 is sent with mod
        // becoming 2. Because mod rises by one per report, a large jump is followed by reports on
        // later chunks until mod catches up.
        int tmp = 100 / 20;
        if (progress < mod * tmp) {
            return;
        }
        // Capped at 100 in case more bytes arrive than Content-Length announced.
        DownloadManager.getInstance().updateDownloadProgress(mDownloadUrl, (progress > 100 ? 100 : progress));
        mod++;
    }

    public void onDownloadSuccess() {
        DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 3);
    }

    public void onDownloadFailure() {
        // Trace: with retries at 0, 1 and 2, runs are scheduled after 10, 20 and 30 seconds; the
        // next failure sets status 3 and stops.
        if (retries <= 2) {
            // Keeps the furthest length reached across attempts.
            if (mCurLen >= lastDownloadLen) {
                lastDownloadLen = mCurLen;
            }
            AsyncExecutor.getInstance().postDelay(this, getRetryDelay(retries));
            retries++;
        } else {
            lastDownloadLen = 0;
            DownloadManager.getInstance().updateDownloadStatus(mDownloadUrl, 3);
        }
    }

    private void executeRequestResult(HttpRequest request) throws StopRequestException {
        // A 403 disables retries; the non-ok check below still throws, so the failure path gives
        // up at once.
        if (request.code() == 403) {
            retries = 3;
        }

        if (!request.ok()) {
            throw new StopRequestException(102, request.message());
        }

        mTotleLen = request.contentLength();
        transferData(request.stream());
    }

    private void transferData(InputStream in) throws StopRequestException {
        byte[] data = new byte[MAX_BUFFER];
        for (; ; ) {
            int bytesRead;
            try {
                bytesRead = in.read(data);
            } catch (IOException ex) {
                throw new StopRequestException(102, "While reading response, " + ex.toString(), ex);
            }

            if (bytesRead == -1) {
                break;
            } else {
                writeDataToDestination(data, bytesRead);
                mCurLen += bytesRead;
                // Both lengths are narrowed to int before the percentage is computed.
                onDownloadProgress((int) mCurLen, (int) mTotleLen);
                if (checkIsCancel(mDownloadUrl)) {
                    throw new StopRequestException(101, null);
                }
            }
        }
    }

    private boolean checkIsCancel(String downloadUrl) {
        return DownloadManager.getInstance().checkDownloadIsCancel(downloadUrl);
    }

    private void writeDataToDestination(byte[] data, int bytesRead) throws StopRequestException {
        try {
            if (mStream == null) {
                // Write problems use code 120, the same code downloadFile uses for unexpected
                // exceptions.
                throw new StopRequestException(120, "tmp file stream is null");
            }

            mStream.write(data, 0, bytesRead);
        } catch (IOException ex) {
            throw new StopRequestException(120, "can't write data into file", ex);
        }
    }

    private boolean checkCondition() {
        boolean isConditionOK = false;

        if (TextUtils.isEmpty(mFilePath)) {
            lastDownloadLen = 0;
            retries = 3;
            onDownloadFailure();
        } else {
            File file = new File(mFilePath);
            if (file.exists()) {
                onDownloadSuccess();
            } else {
                if (DownloadManager.getInstance().isKickedOrLogOff()) {
                    lastDownloadLen = 0;
                    retries = 3;
                    onDownloadFailure();
                } else {
                    if (!DownloadManager.getInstance().hasDownloadPermission(file.getParent())) {
                        lastDownloadLen = 0;
                        retries = 3;
                        onDownloadFailure();
                        IMLog.error("IDownloadTask.checkCondition, no file write permission and download file, file = " + mFilePath);
                    } else {
                        isConditionOK = true;
                    }

                }

            }

        }

        return isConditionOK;
    }
}
