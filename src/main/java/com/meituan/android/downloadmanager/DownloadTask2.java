/*
 * Runs one request's download, reporting through the service. When the file already has bytes it
 * sends a Range from the file's length, then appends or overwrites depending on the response code.
 * Progress and the notification are updated after each chunk. cancel stops both the read loop and
 * the running HTTP call, and after a cancel no end state is reported.
 */
package com.meituan.android.downloadmanager;

import com.meituan.android.downloadmanager.model.Request;
import com.meituan.android.downloadmanager.retrofit.DownloadApiClient;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Collections;

/**
 * One url's download into its file. A file begun before is carried on from its end (a Range
 * request); a server that sends the whole file again has it written from the start. The service
 * hears of the size, each chunk, and how it ended; a cancelled download stops quietly.
 */
class DownloadTask2 implements Runnable {
    private final Request request;
    private final MultiDownloadService service;
    private volatile boolean canceled;
    /**
     * volatile so cancel, called from another thread, sees the call that run started and can abort
     * it.
     */
    private volatile Call<ResponseBody> call;

    DownloadTask2(Request request, MultiDownloadService service) {
        this.request = request;
        this.service = service;
    }

    void cancel() {
        canceled = true;
        Call<ResponseBody> running = call;
        if (running != null) {
            running.cancel();
        }
    }

    @Override
    public void run() {
        canceled = false;
        String url = request.getUrl();
        File file = new File(request.getDestPath());
        request.setState(3);
        service.showNotification(request, null);
        try {
            long begun = file.exists() ? file.length() : 0;
            call = DownloadApiClient.getInstance(service).fetchDownloadBody(url,
                    begun > 0 ? "bytes=" + begun + "-" : null, Collections.<String, String>emptyMap());
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // Appending needs both a partial file and a 206 answer; a 200 means the server ignored
            // the range, so the file is rewritten from zero.
            boolean carriesOn = begun > 0 && response.code() == 206;
            ResponseBody body = response.body();
            // The total is the whole file's size: with a 206, begun 1000 and contentLength 4000
            // give 5000. An unknown length stays -1.
            long total = body.contentLength() < 0 ? -1 : body.contentLength() + (carriesOn ? begun : 0);
            service.notifyLoadStart(url, total);
            long loaded = carriesOn ? begun : 0;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = body.source(); OutputStream out = new FileOutputStream(file, carriesOn)) {
                int n;
                while (!canceled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    service.notifyLoadProgress(url, loaded, total);
                    // Shows a percentage when the total is known (2500 of 5000 gives 50%),
                    // otherwise kilobytes loaded (3072 bytes shows 3K).
                    service.showNotification(request, total > 0 ? loaded * 100 / total + "%" : loaded / 1024 + "K");
                }
            }
            if (canceled) {
                return;
            }
            request.setState(5);
            service.showNotification(request, null);
            service.notifyLoadComplete(url, file.getAbsolutePath());
            service.removeTask(url);
        } catch (Exception e) {
            // The exception from an aborted call is not reported as a failure.
            if (canceled) {
                return;
            }
            request.setState(6);
            service.showNotification(request, null);
            // Timeouts get their own callback; every other error, a non-2xx answer included, is
            // reported as a failure.
            if (e instanceof SocketTimeoutException) {
                service.notifyLoadTimeOut(url, e);
            } else {
                service.notifyLoadFailure(url, e);
            }
        }
    }
}
