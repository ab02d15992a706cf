/*
 * Downloads a bundle file over HTTP with one shared OkHttp client and reports the outcome through
 * MRNBundleDownloadCallback. downloadBundleFromURL enqueues an async call. Its callback sends
 * network errors, cancelled calls and bodiless responses to onFailure with code 888, and passes
 * live responses to processBundleResult. That method fails non-200 statuses with the status as
 * code and the body text in the message, or streams a 200 body to the output file and reports its
 * size and elapsed time.
 */
package com.meituan.android.mrn.update;

import com.dianping.networklog.NetworkLog;
import com.facebook.infer.annotation.Assertions;
import com.meituan.android.paladin.PaladinResources;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

@Deprecated
public class MRNBundleDownloader {
    private static final String TAG = "MRNBundleDownloader";
    /**
     * Connect timeout is 60 s and read timeout 20 s; a write timeout of 0 means none in OkHttp.
     */
    private static final int HTTP_CONNECT_TIMEOUT_MS = 60000;
    private static final int HTTP_READ_TIMEOUT_MS = 20000;
    /**
     * Same value as the literal 888 passed to onFailure for network errors, missing responses and
     * exceptions while handling one.
     */
    private static final int CODE_FAIL_BEFORE_REQUEST = 888;
    /**
     * Same value as the literal 889 used when processBundleResult gets a null response.
     */
    private static final int CODE_FAIL_RESPONSE_NULL = 889;
    /**
     * Same value as the -999 stored as the model code when the written file is empty or missing.
     */
    private static final int CODE_JSON_NULL_FAIL = -999;
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * volatile lets the double-checked creation in getDownloader publish a fully built instance.
     */
    private static volatile MRNBundleDownloader sInstance;

    static {
        PaladinResources.record("2087a35dccbbde729dc9eaf5f883d866");
    }

    public static MRNBundleDownloader getDownloader() {
        if(sInstance == null) {
            synchronized(MRNBundleDownloader.class) {
                if(sInstance == null) {
                    sInstance = new MRNBundleDownloader();
                }
            }
        }

        return sInstance;
    }

    private MRNBundleDownloader() {
        this.mClient.setConnectTimeout((long) HTTP_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        this.mClient.setReadTimeout((long) HTTP_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        this.mClient.setWriteTimeout(0L, TimeUnit.MILLISECONDS);
    }

    void downloadBundleFromURL(final String url,
                               final File outputFile,
                               final MRNBundleDownloadCallback callback) {
        NetworkLog.log("MRNBundleDownloader: downloadBundleFromURL " + url, 3);
        Request request = (new Request.Builder()).url(url).build();
        final Call downloadBundleFromURLCall = Assertions.assertNotNull(this.mClient.newCall(request));
        // Taken just before enqueueing, so responseTime includes queueing and connection time.
        final long startTime = System.currentTimeMillis();
        downloadBundleFromURLCall.enqueue(new Callback(){

            public void onFailure(Request request, IOException e) {
                NetworkLog.log("MRNBundleDownloader: onFailure" + (e==null ? " ": e.getMessage()),3);
                callback.onFailure(e, 888);
            }

            public void onResponse(Response response) throws IOException {
                NetworkLog.log("MRNBundleDownloader: onResponse ",3);

                try {
                    // A cancelled call or a missing body counts as failure; the body is closed
                    // here because processBundleResult never sees it.
                    if (downloadBundleFromURLCall != null
                            && !downloadBundleFromURLCall.isCanceled()
                            && response != null
                            && null != response.body()) {
                        // The error message reports the URL of the response's own request, which
                        // can differ from url after redirects.
                        String result = response.request().urlString();

                        MRNBundleDownloader.this.processBundleResult(result, startTime, null, response,  Okio.buffer(response
                                .body().source()), outputFile, callback);
                    }else{
                        NetworkLog.log("MRNBundleDownloader: response is null ",3);
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                        callback.onFailure(new Exception("response is null"), 888);
                    }
                }catch (Throwable e){
                    callback.onFailure(e, 888);
                }
            }
        });
    }

    public void cancelDownloadBundleFromURL(@Nullable Call call) {
        if(call != null) {
            call.cancel();
        }

    }

    /**
     * headerMap may be null; when it carries X-Http-Status that value replaces the HTTP status,
     * and a non-numeric value keeps the original.
     */
    private void processBundleResult(String url,
                                     long startTime,
                                     Map<String,String> headerMap,
                                     Response response,
                                     BufferedSource source,
                                     File outputFile,
                                     MRNBundleDownloadCallback callback) throws IOException {
        NetworkLog.log("MRNBundleDownloader: processBundleResult",3);
        if(response == null){
            NetworkLog.log("MRNBundleDownloader: processBundleResult response is null",3);
            callback.onFailure(new RuntimeException("response is null"), 889);
            return;
        }
        int statusCode = response.code();
        if(headerMap != null && headerMap.containsKey("X-Http-Status")) {
            try {
                statusCode = Integer.parseInt(headerMap.get("X-Http-Status"));
            } catch (NumberFormatException e) {
                // keep the response's own status code
            }
        }

        // For any other status the body is read as text before the streams close, and the status
        // becomes the failure code, e.g. 404 with the server's error page in the message.
        if(statusCode != 200) {
            String body;
            try {
                body = source.readUtf8();
            } finally {
                if(response.body() != null){
                    response.body().close();
                }
                if (source != null) {
                    source.close();
                }
            }
            NetworkLog.log("MRNBundleDownloader: statusCode is not 200",3);
            callback.onFailure(new RuntimeException("The server returned response error code: " + statusCode + "\n\nURL: " + url + "\n\nBody:\n" + body), statusCode);
        } else {
            MRNUrlModel model = new MRNUrlModel();
            // Elapsed milliseconds since enqueue, cast to int.
            model.responseTime = (int)(System.currentTimeMillis() - startTime);
            Sink sink = null;

            try {
                sink = Okio.sink(outputFile);
                source.readAll(sink);
                // -1 marks a file that is missing after the write.
                int responseBytes = -1;
                if(outputFile != null && outputFile.exists() && outputFile.isFile()) {
                    responseBytes = (int)outputFile.length();
                }

                model.responseBytes = responseBytes;
                // An empty or missing file turns a 200 into -999: a 0-byte file gives -999, a
                // 4096-byte file gives 200.
                model.code = responseBytes <= 0?-999:statusCode;
                NetworkLog.log("MRNBundleDownloader: success", 3);
                callback.onSuccess(model);
            } finally {
                if(sink != null) {
                    sink.close();
                }
                if(response.body() != null){
                    response.body().close();
                }
                if (source != null) {
                    source.close();
                }
            }
        }

    }


    /**
     * Captures the quoted boundary value of a multipart/mixed Content-Type.
     */
    private final static Pattern sMultipartPattern = Pattern.compile("multipart/mixed;.*boundary=\"([^\"]+)\"");
}
