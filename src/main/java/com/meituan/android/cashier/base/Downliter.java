/*
 * Downloads a file over HTTP into the app cache directory and reports to a DownloadListener.
 * Downliter only holds the context, URL and listener, and each download() call builds a fresh
 * Downloader task and starts it. Downloader fetches the URL with an Apache HttpClient and acts as
 * its own ResponseHandler, streaming the body into a new .apk file. It forwards its task hooks to
 * the listener: onPre to onPreExecute, onSuccess with the saved path to onComplete, and
 * onException to onFail with a user-facing message.
 */
package com.meituan.android.cashier.base;

import android.content.Context;

import com.meituan.android.cashier.base.utils.Strings;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件下载器
 */
public class Downliter {

    private Context context;

    private String apkUrl;

    private DownloadListener downloadListener;

    public Downliter(Context context, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;
    }

    /**
     * Must be set before download(), because the listener is handed to the task at that point and
     * the task hooks call it.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void download() {
        // A new task is created per call, so a retry never reuses a finished task.
        new Downloader(context, apkUrl, downloadListener).execute();
    }

    /**
     * 负责实际下载
     */
    private static class Downloader extends AbstractModelAsyncTask<String> implements ResponseHandler<String> {

        private DownloadListener listener;

        private Context context;

        private String apkUrl;

        protected Downloader(Context context, String apkUrl, DownloadListener listener) {
            this.context = context;
            this.apkUrl = apkUrl;
            this.listener = listener;
        }

        @Override
        protected boolean isActive() {
            return true;
        }

        @Override
        protected String doLoadData() throws Exception {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet(apkUrl);
            try {
                // execute passes the response to handleResponse on this object and returns its
                // result, the saved file path.
                return httpClient.execute(get, this);
            } finally {
                // Shutting down the connection manager in finally releases the connection whether
                // handling returns or throws.
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onSuccess(String s) {
            listener.onComplete(s);
        }

        @Override
        protected void onException(Exception exception) {
            String message;
            // An IOException, including the missing-entity case thrown by handleResponse, gets the
            // network-interruption message. Every other failure gets the generic retry message.
            if (exception instanceof IOException) {
                message = "网络中断导致下载失败，请检查您的网络是否连接正常,并重新下载";
            } else {
                message = "下载失败，您可以用其他支付方式，或重新下载";
            }
            listener.onFail(message);
        }

        @Override
        protected void onFinally() {

        }

        @Override
        protected void onPre() {
            listener.onPreExecute();
        }

        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            if (response.getEntity() == null) {
                throw new IOException("Failed to get response's entity");
            }
            FileOutputStream out = null;
            InputStream in = null;
            try {
                File cacheDir = context.getCacheDir();
                // The name joins Strings.md5 of the URL with the current time in milliseconds.
                // Repeated downloads of the same URL therefore produce separate files instead of
                // overwriting one.
                String apkName = Strings.md5(apkUrl) + System.currentTimeMillis() + ".apk";
                String cachePath = cacheDir.getAbsolutePath() + File.separator + apkName;
                File file = new File(cachePath);
                file.createNewFile();
                out = new FileOutputStream(file);
                in = response.getEntity().getContent();
                byte[] temp = new byte[1024];
                int r;
                // Copies in 1024-byte chunks until read returns a non-positive count at end of
                // stream.
                while ((r = in.read(temp)) > 0) {
                    out.write(temp, 0, r);
                }
                return cachePath;
            } finally {
                // Both streams are closed even when the copy throws. Close errors are swallowed so
                // they cannot replace the returned path or the original exception.
                close(out);
                close(in);
            }
        }

        private void close(Closeable closeable) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException ignore) {
            }
        }

    }

    /**
     * onComplete receives the absolute cache path of the saved file. onFail receives one of two
     * fixed messages chosen by exception type.
     */
    public interface DownloadListener {

        public void onComplete(String apkLocalPath);

        public void onFail(String failMsg);

        public void onPreExecute();

    }

}
