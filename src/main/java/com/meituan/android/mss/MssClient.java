/*
 * Uploads files to object storage over Retrofit, with each request signed by a caller-supplied
 * Requester. create wraps the Requester in an AuthInterceptor.Signer and builds one HTTP client
 * per instance. Each upload method hands that client to the UploadManager or MultipartUploader
 * singleton, together with the caller's request and callback. A multipart upload runs as
 * initiateMultipartUpload to get an uploadId, then uploadPart once per part with that id, then
 * completeMultipartUpload with the parts collected. setBaseUrl writes process-wide state shared by
 * every client.
 */
package com.meituan.android.mss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.net.AuthInterceptor;
import com.meituan.android.mss.net.RetrofitFactory;
import com.meituan.android.mss.net.error.ErrorResult;
import com.meituan.android.mss.upload.AbortResult;
import com.meituan.android.mss.upload.AbortUploadRequest;
import com.meituan.android.mss.upload.MultipartUploader;
import com.meituan.android.mss.upload.PutObjectRequest;
import com.meituan.android.mss.upload.UploadManager;
import com.meituan.android.mss.upload.UploadResult;
import com.meituan.android.mss.utils.HostConfig;
import com.meituan.android.mss.utils.UrlValidator;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MssClient {
    static {
        b.a("fde832a77d7ec050ac2e4affea53aa5b");
    }

    /**
     * Bound to the main thread's Looper and shared by all instances.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * No core threads, an unbounded maximum and a SynchronousQueue: each task takes an idle thread
     * or starts a new one, and idle threads end after 30 seconds.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {
        final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Threads are named mss_exec_pool_1, mss_exec_pool_2 and so on, from one counter for
            // the pool.
            return new Thread(r, "mss_exec_pool_" + threadNumber.getAndIncrement());
        }
    });
    private final RetrofitFactory httpClient;

    /**
     * Private, so instances only come from create.
     */
    private MssClient(Context context,Interceptor interceptor) {
        httpClient = RetrofitFactory.create(context,interceptor);
    }

    /**
     *
     * @param requester 服务端提供的签名接口
     * @return MssClient
     */
    public static MssClient create(@NonNull Context context, @NonNull final Requester requester) {
        // Adapter: each string AuthInterceptor needs signed is passed to requester.request, and
        // its return value is used as the signature.
        final AuthInterceptor.Signer requestHandler = new AuthInterceptor.Signer() {
            @Override
            public String sign(String param) {
                return requester.request(param);
            }
        };
        return new MssClient(context,new AuthInterceptor(requestHandler));
    }


    /**
     * 设置 baseUrl
     * @param url http/https 地址
     */
    public static void setBaseUrl(String url) {
        HostConfig.setEnvironment(2);
        // A non-http/https URL throws RuntimeException and leaves baseUrl at its previous value.
        if (UrlValidator.isHttpUrl(url)) {
            // Static, so it applies to every MssClient in the process.
            MssConfig.baseUrl = url;
        } else {
            throw new RuntimeException("请输入正确的http/https 地址");
        }
    }

    /**
     * 上传
     *
     * @param putObjectRequest 上传对象的标识
     * @param cachePath        本地缓存文件路径，不能为空
     * @param callback         上传结果回调
     */
    public void upload(@NonNull final PutObjectRequest putObjectRequest, @NonNull final String cachePath,
                       @NonNull final Callback2<UploadResult, ErrorResult> callback) {
       // Single-request upload; the result or ErrorResult arrives through the callback.
       UploadManager.getInstance().upload(putObjectRequest, cachePath, callback,httpClient);
    }

    /**
     * 初始化分片上传
     *
     * @param putObjectRequest 上传对象的标识
     * @param cachePath        本地缓存文件路径，不能为空
     * @param callback         获取UploadId的回调
     */
    public void initiateMultipartUpload(@NonNull final PutObjectRequest putObjectRequest, @NonNull final String cachePath,
                                        @NonNull final Callback2<InitiateMultipartUploadResult, ErrorResult> callback) {
        // The callback receives the uploadId that later uploadPart and completeMultipartUpload
        // calls must use.
        MultipartUploader.getInstance().initiateMultipartUpload2(httpClient,putObjectRequest, cachePath, callback);
    }


    /**
     * 上传文件的一个分片
     * @param putObjectRequest 上传对象的标识
     * @param partSize 分片大小
     * @param uploadId 由initiateMultipartUpload方法得到的uploadId
     * @param partNumber  上传分片的编号
     * @param callback 上传结果回调
     */
    public void uploadPart(@NonNull final PutObjectRequest putObjectRequest, @NonNull final long partSize,
                           @NonNull final String cachePath, @NonNull final String uploadId,
                           @NonNull final int partNumber, @NonNull final Callback2<Part, ErrorResult> callback) {
        // partNumber names this part within uploadId; the Part returned belongs in the
        // completeBody list later.
        MultipartUploader.getInstance().uploadPart2(httpClient,putObjectRequest,partSize,cachePath,uploadId,partNumber,callback);
    }


    /**
     * 提交已上传的parts，构建完整的对象
     * @param putObjectRequest 上传对象的标识
     * @param cachePath 缓存的路径
     * @param uploadId  由init方法得到的uploadId
     * @param completeBody Part的列表信息
     * @param callback 上传结果回调
     */
    public void completeMultipartUpload(@NonNull final PutObjectRequest putObjectRequest, @NonNull final String cachePath,
                                        @NonNull final String uploadId, @NonNull final CompleteMultipartUpload completeBody,
                                        @NonNull final Callback2<UploadResult, ErrorResult> callback) {
        // The parts in completeBody are assembled into the final object.
        MultipartUploader.getInstance().completeMultipartUpload2(httpClient,putObjectRequest,cachePath,completeBody,callback);

    }

    /**
     * 取消文件的分片上传
     * @param abortUploadRequest 封装了取消分片上传时所需要的参数
     * @param callback 取消结果回调
     */
    public void uploadObject(@NonNull final AbortUploadRequest abortUploadRequest,
                             @NonNull final Callback2<AbortResult, ErrorResult> callback) {
        // Aborts a multipart upload described by abortUploadRequest.
        MultipartUploader.getInstance().abortMultipartUpload2(httpClient,abortUploadRequest,callback);
    }

}
