/*
 * Downloads one remote URL into a local file on a background thread and reports the outcome
 * through a DownloadListener. run() calls onDownloadPrepare, then streams an authenticated GET
 * into a ".tmp" sibling of the destination. A 2xx response moves the temp file onto the
 * destination and calls onDownloadSuccess; an exception or non-2xx status deletes the temp file
 * and calls onDownloadFailure. setUrlAndPath and setDownloadListener must both be called before
 * run. DOWNLOAD_LIST is a process-wide registry keyed by URL that subclasses use to suppress
 * duplicate downloads, and getRetryDelay supplies their back-off values.
 */
package com.sankuai.xm.im.http.task;

import android.util.Log;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.ProtoLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadBaseTask implements Runnable{

    /**
     * Shared by every task in the process and keyed by remote URL. Values are DOWNLOAD
     * (registered), DOWNLOADING (transfer under way) or REDOWNLOAD (waiting for a scheduled
     * retry). Subclasses remove the entry once a final result is reported.
     */
    public static ConcurrentHashMap<String, Integer> DOWNLOAD_LIST = new ConcurrentHashMap<String, Integer>();
    public static final int DOWNLOAD = 1;
    public static final int DOWNLOADING = 2;
    public static final int REDOWNLOAD = 3;

    private boolean isNeedNotifyProcess;
    private long mUid;
    private short mAppid;
    private String mCookie;

    private String mLink;
    private String mDesFilePath;

    private int[] retry_times = new int[]{10000, 20000, 30000};

    private DownloadListener mListener;

    /**
     * Uid, cookie and app id are read from the login singleton once, so a task sends the
     * credentials current at construction, not at run time.
     */
    public DownloadBaseTask(boolean needNotifyProcess) {
        LoginMyInfo myInfo = LoginMyInfo.getInstance();
        mUid = myInfo.getUid();
        mCookie = myInfo.getCookie();
        mAppid = myInfo.getAppId();

        this.isNeedNotifyProcess = needNotifyProcess;
    }

    public void setUrlAndPath(String link, String destFilePath){
        this.mLink = link;
        this.mDesFilePath = destFilePath;
    }

    public String getRemoteUrl(){
        return mLink;
    }

    public String getDestFilePath(){
        return mDesFilePath;
    }

    @Override
    public void run() {
        mListener.onDownloadPrepare();
        downloadFile();
    }

    private void downloadFile() {
        FileOutputStream fos = null;
        try {
            // Download into a temp file first, then move it to the destination on success
            fos = initDownloderFile();
            // keepAlive is a static HttpRequest setting, so it applies to every connection the
            // library opens, not only this one.
            HttpRequest.keepAlive(true);
            // Connecting must finish within five seconds, but reads may take up to five minutes.
            HttpRequest request = HttpRequest.get(getRemoteUrl()).readTimeout(300000)
                    .connectTimeout(5 * 1000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .header("u", mUid)
                    .header("ck", mCookie)
                    .header("ai", Short.toString(mAppid))
                    .header("dt", (byte) 1)
                    .progress(new HttpRequest.UploadProgress (){

                        @Override
                        public void onUpload(long uploaded, long total) {
                            // Byte counts are cast to int for the listener. Nothing is reported
                            // when the task was built with needNotifyProcess false.
                            if (isNeedNotifyProcess) {
                                mListener.onDownloadProcess((int)uploaded, (int)total);
                            }
                        }
                    })
                    .receive(fos)
                    .progress(null);
            // Integer division keeps only the status class. For example, 200/100 = 2 passes, while
            // 404/100 = 4 becomes an IOException and is handled like a network failure.
            if (request.code() / 100 != 2) {
                throw new IOException("http status " + request.code());
            }

            handleDownloadSuccessRes();
            ProtoLog.log("DownloadBaseTask.downloadFile, file=" + mDesFilePath + ", url=" + mLink);
            Log.d("Bruno", "DownloadBaseTask.downloadFile, file=" + mDesFilePath + ", url=" + mLink);
        } catch (IOException e) {
            e.printStackTrace();
            // The partial temp file is removed before the listener hears of the failure, because
            // onDownloadFailure may schedule a retry.
            deleteFile(getFileTempName());
            ProtoLog.error("DownloadBaseTask.downloadFile, ioexception=" + e.getMessage());
            Log.d("Bruno", "DownloadBaseTask.downloadFile, ioexception=" + e.getMessage());

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            mListener.onDownloadFailure();
            Log.d("Bruno", "download fail");
        } catch (Exception e) {
            e.printStackTrace();
            deleteFile(getFileTempName());
            ProtoLog.error("DownloadBaseTask.downloadFile, exception=" + e.getMessage());
            Log.d("Bruno", "DownloadBaseTask.downloadFile, ioexception=" + e.getMessage());

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            mListener.onDownloadFailure();
            Log.d("Bruno", "download fail");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates any missing parent directories and the temp file, then opens it without append. Each
     * attempt therefore overwrites bytes left over from an earlier one.
     */
    private FileOutputStream initDownloderFile() throws IOException {
        File tmpFile = new File(getFileTempName());
        if (tmpFile.exists() == false) {
            if (tmpFile.getParentFile().exists() == false) {
                tmpFile.getParentFile().mkdirs();
            }
            tmpFile.createNewFile();
        }
        return new FileOutputStream(tmpFile);
    }


    public void setDownloadListener(DownloadListener listener){
        mListener = listener;
    }

    interface DownloadListener{

        void onDownloadPrepare();

        void onDownloadProcess(int lenght, int totalLenght);

        void onDownloadSuccess();

        void onDownloadFailure();
    }

    /**
     * For example, "/x/a.jpg" becomes "/x/a.jpg.tmp", so the destination path exists only after a
     * completed download.
     */
    private String getFileTempName(){
        return  mDesFilePath + ".tmp";
    }

    private void deleteFile(String filename){
        try {
            FileUtils.deleteFile(filename);
        } catch (Exception e1) {
            ProtoLog.error("DownloadBaseTask.delete, ex=" + e1.getMessage());
        }
    }

    private void handleDownloadSuccessRes(){
        FileUtils.moveFile(getFileTempName(), mDesFilePath);
        deleteFile(getFileTempName());
        mListener.onDownloadSuccess();
        Log.d("Bruno", "handleDownloadSuccessRes");
    }

    /**
     * Maps an attempt index to a delay: 0 gives 10000, 1 gives 20000, and 2 or more give 30000.
     */
    protected int getRetryDelay(int times) {
        int delay = times < 2 ? retry_times[times] : retry_times[2];

        return delay;
    }
}
