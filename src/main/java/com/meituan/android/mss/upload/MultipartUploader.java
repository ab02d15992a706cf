/*
 * Drives a multipart upload in steps: initiate, upload each part, then complete, with abort
 * available to cancel. Initiation opens the local file. Once the server returns an upload id, it
 * stores a MultipartUploadContext under that id in a shared concurrent map. Each part call looks
 * the context up by upload id and reads its bytes from the context's single file stream, so parts
 * must be requested one at a time and in number order for bytes and part numbers to line up.
 * Completion sorts the collected parts by number before sending them. Every step reports through a
 * Callback2 with either a result or an ErrorResult.
 */
package com.meituan.android.mss.upload;

import android.support.annotation.NonNull;

import com.meituan.android.mss.Callback2;
import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.CompleteMultipartUploadResult;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.model.Part;
import com.meituan.android.mss.net.IMssService;
import com.meituan.android.mss.net.MssCallback;
import com.meituan.android.mss.net.RetrofitFactory;
import com.meituan.android.mss.net.error.ErrorInfo;
import com.meituan.android.mss.net.error.ErrorResult;
import com.meituan.android.mss.net.error.ResponseErrorParser;
import com.meituan.android.mss.starmanutils.Md5Utils;
import com.meituan.android.mss.utils.FileUtils2;
import com.meituan.android.mss.utils.HostConfig;
import com.meituan.android.mss.utils.StreamUtils;
import com.meituan.android.mss.utils.UrlValidator;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分片上传任务的封装
 */

public class MultipartUploader {
    static {
        com.meituan.android.paladin.b.a("");
    }

    /**
     * Keyed by the upload id from the initiate response. A ConcurrentHashMap lets reads and writes
     * skip extra locking even when they come from different threads.
     */
    private Map<String, MultipartUploadContext> uploadTasks = new ConcurrentHashMap<>();

    /**
     * Lazy holder: the singleton is built on the first getInstance call, and class initialization
     * makes that construction thread-safe.
     */
    static class InstanceHolder {
        static MultipartUploader INSTANCE = new MultipartUploader();
    }

    /**
     * 获取实例对象
     */
    public static MultipartUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static int MAX_PARTS = 5;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static long PART_SIZE = 5 * 1024 * 1024; // 5M

    /**
     * 验证putObjectRequest
     */
    private boolean validateRequest(PutObjectRequest request, Callback2 callback) {
        // Reports exactly one failure and returns false: code 104 for a null request, 101 for a
        // bucket that is not a valid host label, 102 for a key that is not a valid path. The
        // callback must be non-null, or reporting throws.
        if (request == null) {
            // parameter is invalid
            NullPointerException npe = new NullPointerException("putObjectRequest不能为null");
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 104, npe), null));
            return false;
        }

        if (!UrlValidator.isValidHostLabel(request.bucket)) {
            // bucket name is invalid
            IllegalArgumentException iae = new IllegalArgumentException("");
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 101, iae), null));
            return false;
        }

        if (!UrlValidator.isValidPath(request.key)) {
            // object name is invalid
            IllegalArgumentException iae = new IllegalArgumentException("");
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 102, iae), null));
            return false;
        }

        return true;
    }

    /**
     * 初始化分片上传
     */
    public void initiateMultipartUpload2(@NonNull RetrofitFactory retrofitFactory,
            @NonNull final PutObjectRequest request, @NonNull final String filePath,
            final Callback2<InitiateMultipartUploadResult, ErrorResult> callback) {

        // ************* 准备参数 *************
        if (!validateRequest(request, callback)) {
            return;
        }

        // The opened stream becomes owned by the task context, where every later part reads from
        // it.
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            // Code 108 reports a path that cannot be opened, and no request is sent.
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 108), null));
            return; // 直接返回
        }

        // The file path fills the context's mimeType slot.
        final MultipartUploadContext task = new MultipartUploadContext(request.bucket, request.key,
                filePath, stream, request.checkMd5, callback);

        // ************* 发送请求 *************
        sendInitiateRequest(retrofitFactory, task);
    }

    /**
     * 发送初始化分片上传请求
     */
    private void sendInitiateRequest(@NonNull RetrofitFactory retrofitFactory,
            @NonNull final MultipartUploadContext context) {

        // Bucket photos and key a/b.jpg give the base URL followed by /photos/a/b.jpg?uploads. The
        // ?uploads query makes this an initiate call, whose response carries the new upload id.
        retrofitFactory.getRetrofit()
                .create(IMssService.class)
                .initiateMultipartUpload(
                        HostConfig.getBaseUrl() + "/" + context.bucket + "/" + context.key
                                + "?uploads")
                .enqueue(new MssCallback<InitiateMultipartUploadResult>() {
                    @Override
                    public void onSuccess(Response<InitiateMultipartUploadResult> response) {
                        // The context is stored before the caller hears of success, so an
                        // uploadPart2 call made from inside onSuccess can already find it by the
                        // returned upload id.
                        uploadTasks.put(response.body().uploadId, context);
                        if (context.callback != null) {
                            context.callback.onSuccess(response.body());
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo, ResponseErrorParser error) {
                        if (context.callback != null) {
                            context.callback.onFailure(new ErrorResult(errorInfo, error));
                        }
                    }
                });
    }

    /**
     * 上传文件的某个段
     *
     * @param request putObjectRequest
     * @param partNumber 文件段的段数
     * @param uploadId 上传任务的Id
     * @param partSize 文件段的大小
     */
    public void uploadPart2(@NonNull RetrofitFactory retrofitFactory,
            @NonNull final PutObjectRequest request,
            @NonNull final long partNumber, @NonNull final String uploadId,
            @NonNull String uploadKey, @NonNull final int partSize,
            @NonNull final Callback2<Part, ErrorResult> callback) {

        // The request is used only for the bucket and key checks; the bucket and key that go into
        // the URL come from the stored context.
        if (!validateRequest(request, callback)) {
            return;
        }

        // Finds only contexts that a successful initiate registered on this singleton's map.
        final MultipartUploadContext task = uploadTasks.get(uploadId);

        // ************* 发送请求 *************
        sendUploadPart(retrofitFactory, task, new UploadPartParams(partSize, partNumber, uploadId, callback));
    }

    /**
     * 发送上传段的请求
     */
    private void sendUploadPart(@NonNull RetrofitFactory retrofitFactory,
            @NonNull MultipartUploadContext context, @NonNull final UploadPartParams params) {
        RequestBody file = null;
        FileInputStream fileStream = context.stream;
        byte[] inputBytes = null;
        try {
            // Reads the part's bytes from wherever the shared stream currently stands, so each
            // call continues where the previous read stopped. Calling order, not partNumber,
            // therefore decides which slice of the file a part holds.
            inputBytes = StreamUtils.readStreamUpTo(fileStream, params.getPartSize());
            file = RequestBodyBuilder.build(inputBytes, FileUtils2.getMimeType(context.mimeType));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A separate in-memory stream over the same bytes feeds the MD5, so the file stream is not
        // read a second time.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(inputBytes);

        Map<String, String> headersMap = new HashMap<>();
        if (context.checkMd5) {
            // Content-MD5 carries the Base64 of the part's MD5 digest, letting the server check
            // the body it received.
            String md5Value = FileUtils2.encodeBase64(FileUtils2.computeStreamMd5(inputStream));
            headersMap.put("Content-MD5", md5Value);
        }

        // The part number goes out as a decimal string; part 3 is sent as "3".
        retrofitFactory
                .getRetrofit()
                .create(IMssService.class)
                .uploadPart(HostConfig.getBaseUrl() + "/" + context.bucket + "/" + context.key,
                        String.valueOf(params.getPartNumber()), params.getUploadId(), file,
                        headersMap).enqueue(new MssCallback<Void>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        String etag = null;
                        // Scans every header and keeps the last one named exactly ETag. The
                        // comparison is case-sensitive, so a header spelled etag leaves the ETag
                        // null.
                        Iterator<Header> iterator = response.headers().iterator();
                        while (iterator.hasNext()) {
                            Header header = iterator.next();
                            if (header.getName().equals("ETag")) {
                                etag = header.getValue();
                            }
                        }

                        if (params.getCallback() != null) {
                            // A Part pairing the number with its ETag is the shape
                            // completeMultipartUpload2 expects in uploadMultipart.parts.
                            Part part = new Part();
                            part.PartNumber = params.getPartNumber();
                            part.ETag = etag;
                            params.getCallback().onSuccess(part);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo, ResponseErrorParser data) {
                        if (params.getCallback() != null) {
                            // The failure carries the part number, so the caller can tell which
                            // part to send again.
                            PartUploadFailure spur = new PartUploadFailure(errorInfo, data);
                            spur.partNumber = params.getPartNumber();
                            params.getCallback().onFailure(spur);
                        }
                    }
                });
    }

    /**
     * 合并各个段
     */
    public void completeMultipartUpload2(RetrofitFactory retrofitFactory,
            final PutObjectRequest request, final String uploadId,
            final CompleteMultipartUpload uploadMultipart,
            final Callback2<UploadResult, ErrorResult> callback) {
        // ************* 准备参数 *************
        if (!validateRequest(request, callback)) {
            return;
        }

        // A null upload object, a null parts list or an empty parts list fails with code 104
        // before any request is made.
        if (uploadMultipart == null || uploadMultipart.parts == null
                || uploadMultipart.parts.size() <= 0) {
            IllegalArgumentException iae = new IllegalArgumentException(
                    "请检查是否调用了uploadMultipart接口");
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 104, iae), null));
            return;
        }

        final String bucket = request.bucket;
        final String key = request.key;
        // MD5 hex of the base URL, bucket and key joined with no separators. This is the same form
        // UploadManager uses for its task ids.
        final String taskKey = Md5Utils.md5(HostConfig.getBaseUrl() + "" + bucket + "" + key);

        // Sorts the caller's list in place into ascending part number, so 3,1,2 becomes 1,2,3,
        // because the list order is what gets sent. Collections.sort is stable, so equal numbers
        // keep their relative order.
        Collections.sort(uploadMultipart.parts, new Comparator<Part>() {
            @Override
            public int compare(Part t1, Part t2) {
                if (t1.PartNumber > t2.PartNumber) {
                    return 1;
                } else if (t1.PartNumber == t2.PartNumber) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // ************* 发送请求 *************
        retrofitFactory
                .getRetrofit()
                .create(IMssService.class)
                .completeMultipartUpload(
                        HostConfig.getBaseUrl() + "/" + bucket + "/" + key, uploadId,
                        uploadMultipart).enqueue(new MssCallback<CompleteMultipartUploadResult>() {
                    @Override
                    public void onSuccess(Response<CompleteMultipartUploadResult> response) {
                        uploadTasks.remove(taskKey);

                        // 成功回调
                        if (callback != null) {
                            callback.onSuccess(new UploadResult(response));
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo, ResponseErrorParser data) {
                        uploadTasks.remove(taskKey);

                        if (callback != null) {
                            callback.onFailure(new ErrorResult(errorInfo, data));
                        }
                    }
                });
    }

    /**
     * 取消分片上传
     */
    public void abortMultipartUpload2(RetrofitFactory retrofitFactory,
            final AbortUploadRequest request,
            final Callback2<AbortResult, ErrorResult> callback) {
        // ************* 准备参数 *************
        if (request == null) {
            // Applies the same checks and codes as validateRequest to the abort request. The
            // callback must be non-null for these failure reports.
            NullPointerException npe = new NullPointerException("putObjectRequest不能为null");
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 104, npe), null));
            return;
        }

        if (!UrlValidator.isValidHostLabel(request.bucket)) {
            // bucket name is invalid
            IllegalArgumentException iae = new IllegalArgumentException("");
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 101, iae), null));
            return;
        }

        if (!UrlValidator.isValidPath(request.key)) {
            // object name is invalid
            IllegalArgumentException iae = new IllegalArgumentException("");
            callback.onFailure(new ErrorResult(new ErrorInfo(1, 102, iae), null));
            return;
        }

        // ************* 发送请求 *************
        retrofitFactory.getRetrofit().create(IMssService.class)
                .abortMultipartUpload(HostConfig.getBaseUrl() + "/" + request.bucket + "/" + request.key,
                        request.uploadId)
                .enqueue(new MssCallback<Void>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        // 成功回调
                        if (callback != null) {
                            callback.onSuccess(new AbortResult(response));
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo, ResponseErrorParser error) {
                        if (callback != null) {
                            callback.onFailure(new ErrorResult(errorInfo, error));
                        }
                    }
                });
    }
}
