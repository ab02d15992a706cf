/*
 * Downloads one URL to a local file over HTTP. It writes to "<dest>.tmp" first and moves that file
 * into place only after a 2xx response. Subclasses call setUrlAndPath and setDownloadListener
 * before run. run calls onDownloadPrepare, then downloadFile reports success or failure through
 * the listener. The static DOWNLOAD_LIST map is shared by all subclasses to track per-URL state,
 * and getRetryDelay supplies their retry delays.
 */
package com.sankuai.xm.pub.http.task;

import android.util.Log;

import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.protobase.ProtoLog;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.pub.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadBaseTask implements Runnable {
    private String mLink;
    private String mDesFilePath;
    private long mUid;
    private String mCookie;
    private short mAppid;
    private boolean isNeedNotifyProcess = false;
    /**
     * Retry delays in milliseconds, read through getRetryDelay.
     */
    private int retry_times[] = {10*1000,20*1000,30*1000};

    public static final int DOWNLOAD = 1;
    public static final int DOWNLOADING = 2;
    public static final int REDOWNLOAD = 3;
    // Download state per remote URL: DOWNLOAD, DOWNLOADING or REDOWNLOAD
    public static ConcurrentHashMap<String, Integer> DOWNLOAD_LIST = new ConcurrentHashMap<String, Integer>();

    interface DownloadListener{
        void onDownloadPrepare();
        void onDownloadProcess(int curLen, int totalLen);
        void onDownloadSuccess();
        void onDownloadFailure();
    }
    
    private DownloadListener mListener;
    
    /**
     * Uid, cookie and app id are read from LoginMyInfo when the task is created, not when it runs.
     * isNeedProc decides whether progress reaches the listener.
     */
    public DownloadBaseTask(boolean isNeedProc){
        LoginMyInfo myInfo = LoginMyInfo.getInstance();
        mUid = myInfo.getUid();
        mCookie = myInfo.getCookie();
        mAppid = myInfo.getAppId();
        isNeedNotifyProcess = isNeedProc;
    }

    public void setUrlAndPath(String link,String defaultPath){
        mLink = link;
        mDesFilePath = defaultPath;
        Log.d("Morgan", "DownloadBaseTask mlink: " + mLink);
        Log.d("Morgan", "DownloadBaseTask desFilePath: " + mDesFilePath);
    }

    public String getRemoteUrl(){
        return mLink;
    }

    public String getDestFilePath(){
        return mDesFilePath;
    }

    @Override
    public void run() {
        // mListener must be set before this point, or the call throws a NullPointerException.
        mListener.onDownloadPrepare();
        downloadFile();
    }

    private void downloadFile() {
        FileOutputStream fos = null;
        try {
            fos = initDownloderFile();
            HttpRequest.keepAlive(true);
            // The read timeout is 300 s and the connect timeout 5 s. The login values are sent as
            // the u, ck and ai headers.
            HttpRequest request = HttpRequest.get(mLink).readTimeout(300000).connectTimeout(5000)
            .header("Content-Type","application/json")
            .header("charset","utf-8")
            .header("u", mUid)
            .header("ck", mCookie)
            .header("ai", Short.toString(mAppid))
            .header("dt", (byte)1)
            .progress(new HttpRequest.UploadProgress() {
                @Override
                public void onUpload(long uploaded, long total) {
                    if(isNeedNotifyProcess){
                        mListener.onDownloadProcess((int)uploaded, (int)total);
                    }
                }
            })
            .receive(fos
                );
            // receive has already written the body into the temp file. A non-2xx reply is turned
            // into an IOException here so the catch below deletes that temp file.
            if (request.code() / 100 != 2) {
                throw new IOException("http status " + request.code());
            }
            handleDownloadSuccessRes();
            ProtoLog.log("DownloadBaseTask.downloadFile, file="+mDesFilePath+", url="+mLink);
            Log.d("Morgan", "DownloadBaseTask.downloadFile, file="+mDesFilePath+", url="+mLink);
            // Returning here skips the failure callback; only the catch branches fall through to
            // it.
            return;
        } catch (IOException e){
            deleteFile(getFileTempName());
            ProtoLog.error("DownloadBaseTask.downloadFile, ioexception="+e.getMessage());
            Log.e("Morgan", "DownloadBaseTask.downloadFile, ioexception="+e.getMessage());
        } catch (Exception e){
            deleteFile(getFileTempName());
            ProtoLog.error("DownloadBaseTask.downloadFile, exception="+e.getMessage());
            Log.e("Morgan", "DownloadBaseTask.downloadFile, exception="+e.getMessage());
        } finally {
            try {
                if(fos != null)fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after the finally has closed the stream, for any exception during setup,
        // transfer or move.
        mListener.onDownloadFailure();
        Log.d("Morgan", "download fail mDesFilePath："+mDesFilePath);
        Log.d("Morgan", "download fail url："+mLink);
    }

    private FileOutputStream initDownloderFile() throws IOException {
        File file = new File(getFileTempName());
        // Missing parent directories are created before the file. An existing temp file is
        // truncated by the FileOutputStream.
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        return fos;
    }
    
    public void setDownloadListener(DownloadListener listener){
        mListener = listener;
    }

    private String getFileTempName(){
        return mDesFilePath + ".tmp";

    }

    private void deleteFile(String filepath){
        
        try{
            FileUtils.deleteFile(filepath);
        }catch(Exception e){
            ProtoLog.error("DownloadBaseTask.delete, ex="+e.getMessage());
        }
       
    }

    private void handleDownloadSuccessRes(){
        // Any temp file left after the move is deleted before the listener is told of success.
        FileUtils.moveFile(getFileTempName(), mDesFilePath);
        deleteFile(getFileTempName());
        mListener.onDownloadSuccess();
        Log.d("Morgan", "handleDownloadSuccessRes");
    }

    /**
     * Retry 0 gives 10000 ms, retry 1 gives 20000 ms, and 2 or more gives 30000 ms.
     */
    protected int getRetryDelay(int retry) {
        if (retry < 2) {
            return retry_times[retry];
        } else {
            return retry_times[2];
        }
    }
}
