/*
 * Uploads one local file to a storage bucket as a multipart/form-data POST and reports the outcome
 * through UploadDispatcher. upload() validates its inputs with checkParams and builds the body
 * from a string head, the file stream and a string tail, joined into one stream. It copies that
 * stream to the connection in 64 KB chunks, then turns the HTTP status into an UploadResult.
 * Cancellation is polled at several points through isCanceled, which checks a volatile flag and
 * the thread's interrupt status. dispatchStart fires before validation, and success or failure is
 * dispatched only if the task was not canceled.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.text.TextUtils;

import com.dianping.dataservice.StringInputStream;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.MediaUtils;
import com.dianping.util.ConcatInputStream;
import com.dianping.util.Logger;
import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MssUploadTask implements Runnable {
    private String srcPath;
    private String dstPath;
    private UploadRequest config;
    /**
     * Both flags are volatile so a write made by one thread is visible to the thread running
     * upload without extra locking.
     */
    private volatile boolean canceled = false;
    private volatile boolean running = false;

    static {
        // A static initializer, so this registration runs once, when the class is first loaded.
        PaladinResources.register("e118968374294c03ab495ddc12a8c001");
    }

    /**
     * Nothing is validated here; every check is deferred to checkParams when upload runs.
     */
    public MssUploadTask(String srcPath, String dstPath, UploadRequest config) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.config = config;
    }

    @Override
    public void run() {
        upload();
    }

    /**
     * Returns -11000 on cancel, a negative code from checkParams on bad input, -10004 on any
     * exception, and otherwise the server's HTTP status and message.
     */
    UploadResult upload() {
        // This first check comes before dispatchStart, so a task canceled before it starts
        // produces no start event.
        if (isCanceled()) {
            ImageLogger.logError(MssUploadTask.class, "mssUploadError", "upload task is canceled.");
            return new UploadResult(-11000, "upload task is canceled.");
        }

        running = true;

        UploadDispatcher.getInstance().dispatchStart(this, config);
        // A null result means every check passed. A non-null result skips the network block and
        // goes straight to the final dispatch with that error.
        UploadResult result = checkParams(srcPath, dstPath, config);

        if (result == null) {
            long startTime = System.currentTimeMillis();
            InputStream srcIs = null;
            ConcatInputStream cis = null;
            HttpURLConnection conn = null;

            int respCode = 0;
            String respMessage = null;

            try {
                if (isCanceled()) {
                    ImageLogger.logError(MssUploadTask.class, "mssUploadError", "upload task is canceled.");
                    return new UploadResult(-11000, "upload task is canceled.");
                }

                srcIs = MediaUtils.getStreamFromFile(srcPath);

                String requestUrl = String.format("https://%s/%s", TextUtils.isEmpty(config.host) ? "upload.example" : config.host, config.bucket);
                URL url = new URL(requestUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                // The boundary ends in a signed random long seeded by the clock, so it can contain
                // a minus sign.
                String boundary = "----------ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());

                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Form fields come before the file content, the closing boundary after it
                String head = "--" + boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"AWSAccessKeyId\"\r\n\r\n" + config.accessKey
                        + "\r\n--" + boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"policy\"\r\n\r\n" + config.policy
                        + "\r\n--" + boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"signature\"\r\n\r\n" + config.signature
                        + "\r\n--" + boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"key\"\r\n\r\n" + dstPath
                        + "\r\n--" + boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"file\"; filename=\"default\"\r\n\r\n";

                StringInputStream headIs = new StringInputStream(head);
                StringInputStream tailIs = new StringInputStream("\r\n--" + boundary + "--\r\n");

                cis = new ConcatInputStream(headIs, srcIs, tailIs);
                // The total is read from the combined stream before any byte is consumed. It is
                // the denominator for progress and marks the final report.
                int totalBytes = cis.available();
                // On HttpURLConnection, getOutputStream opens the connection, so a network failure
                // here jumps to the catch block.
                OutputStream os = conn.getOutputStream();

                if (isCanceled()) {
                    ImageLogger.logError(MssUploadTask.class, "mssUploadError", "upload task is canceled.");
                    return new UploadResult(-11000, "upload task is canceled.");
                }

                byte[] buf = new byte[65536];
                int copiedBytes = 0;
                int n = 0;
                int nc = 0;
                // Cancellation is checked after every write, so at most one more buffer of up to
                // 64 KB is sent after a cancel request.
                while ((n = cis.read(buf, 0, buf.length)) != -1) {
                    os.write(buf, 0, n);
                    nc += n;

                    if (isCanceled()) {
                        ImageLogger.logError(MssUploadTask.class, "mssUploadError", "upload task is canceled.");
                        return new UploadResult(-11000, "upload task is canceled.");
                    }

                    // Report progress every 64 KB and once all bytes are written
                    if (nc - copiedBytes >= 65536 || nc == totalBytes) {
                        UploadDispatcher.getInstance().dispatchProgress(this, totalBytes, nc, config);
                        // Resetting the mark makes the next report wait for another full 64 KB.
                        // For a 150,000-byte body read in full buffers, reports fire at 65,536,
                        // 131,072 and 150,000.
                        copiedBytes = nc;
                    }
                }
                os.flush();
                os.close();

                if (isCanceled()) {
                    running = false;
                    ImageLogger.logError(MssUploadTask.class, "mssUploadError", "upload task is canceled.");
                    return new UploadResult(-11000, "upload task is canceled.");
                }

                // This call blocks until the server answers. Any status from 200 to 299 counts as
                // success; for example, 204 / 100 is 2.
                respCode = conn.getResponseCode();
                respMessage = conn.getResponseMessage();
                result = new UploadResult(respCode, respMessage);
                if (respCode / 100 == 2) {
                    ImageLogger.logInfo(MssUploadTask.class, "mssUploadDebug", "upload succeed, dstPath=" + dstPath);
                    MonitorUtils.monitor("uploadfilebymss", 200, 0, 0, (int) (System.currentTimeMillis() - startTime));
                } else {
                    ImageLogger.logError(MssUploadTask.class, "mssUploadError", "upload failed, error code:" + respCode + " responseMessage=" + respMessage);
                    MonitorUtils.monitor("uploadfilebymss", respCode, 0, 0, (int) (System.currentTimeMillis() - startTime));
                }
            } catch (Exception e) {
                Logger.debug("MSSUploadTask", "upload error, IOException occurs:" + e.toString());
                MonitorUtils.monitor("uploadfilebymss", -6001, 0, 0, (int) (System.currentTimeMillis() - startTime));
                result = new UploadResult(-10004, "excetion occurs during uploading");
                e.printStackTrace();
            } finally {
                try {
                    // srcIs is closed directly as well as through cis, because cis is still null
                    // if the failure happened before it was built.
                    if (srcIs != null) {
                        srcIs.close();
                    }

                    if (cis != null) {
                        cis.close();
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A canceled task gets neither a success nor a failure callback, even when the upload
        // itself finished.
        if (!isCanceled()) {
            if (result != null && result.isSuccess()) {
                UploadDispatcher.getInstance().dispatchSuccess(this, result, config);
            } else {
                UploadDispatcher.getInstance().dispatchFailure(this, result, config);
            }
        }

        running = false;

        return result;
    }

    /**
     * Returns null when the inputs are usable, otherwise the result of the first failing check, in
     * this order: -10000 no API service, -10001 null config, -10005 empty source path, -10006
     * missing source file, -10003 empty destination path, -10002 invalid config. The null-config
     * check must come before config.toString().
     */
    private static UploadResult checkParams(String srcPath, String dstPath, UploadRequest config) {
        MiscUtils.checkNotOnMainThread();

        if (IMUploadEnvironment.getInstance().getMApiService() == null) {
            ImageLogger.logError(MssUploadTask.class, "mssUploadError", "IMUploadEnvironment.getInstance().mapiService is null, call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
            return new UploadResult(-10000, "IMUploadEnvironment.getInstance().mapiService is null, call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
        }

        if (config == null) {
            ImageLogger.logError(MssUploadTask.class, "mssUploadError", "config == null");
            return new UploadResult(-10001, "config == null");
        }

        String configStr = config.toString();
        ImageLogger.logInfo(MssUploadTask.class, "mssUploadDebug", "dstPath=" + dstPath + " config =" + configStr);

        if (TextUtils.isEmpty(srcPath)) {
            ImageLogger.logError(MssUploadTask.class, "mssUploadError", "srcPath is empty");
            return new UploadResult(-10005, "srcPath is empty");
        }

        if (!MediaUtils.isMediaExist(srcPath)) {
            ImageLogger.logError(MssUploadTask.class, "mssUploadError", "src file not exists or is not a file");
            return new UploadResult(-10006, "src file not exists or is not a file");
        }

        if (TextUtils.isEmpty(dstPath)) {
            ImageLogger.logError(MssUploadTask.class, "mssUploadError", "dstPath is empty");
            return new UploadResult(-10003, "dstPath is empty");
        }

        if (config == null || !config.isValid()) {
            ImageLogger.logError(MssUploadTask.class, "mssUploadError", "config == null || config is invalid");
            return new UploadResult(-10002, "config == null || config is invalid");
        }

        return null;
    }

    /**
     * Thread.isInterrupted does not clear the interrupt status, so once the thread is interrupted
     * every later check in the same upload also reports it as canceled.
     */
    boolean isCanceled() {
        if (canceled) {
            return true;
        }
        Thread currentThread = Thread.currentThread();
        return currentThread.isInterrupted();
    }
}
