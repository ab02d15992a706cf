/*
 * Runs single-request uploads of whole files, with at most five running at once and the rest
 * queued in arrival order. Each upload is identified by the MD5 of base URL, bucket and key. A
 * second request for the same object while one is running or queued is therefore ignored, and no
 * callback is made. upload and onTaskFinished are synchronized on the manager and share the two
 * task maps. When a request ends, its task leaves the active map and the first waiting task starts
 * before the caller's callback runs.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.Callback2;
import com.meituan.android.mss.ProgressCallback;
import com.meituan.android.mss.net.IMssService;
import com.meituan.android.mss.net.MssCallback;
import com.meituan.android.mss.net.RetrofitFactory;
import com.meituan.android.mss.net.error.ErrorInfo;
import com.meituan.android.mss.net.error.ErrorResult;
import com.meituan.android.mss.net.error.ResponseErrorParser;
import com.meituan.android.mss.starmanutils.Md5Utils;
import com.meituan.android.mss.utils.FileUtils2;
import com.meituan.android.mss.utils.HostConfig;
import com.meituan.android.mss.utils.LogUtils2;
import com.meituan.android.mss.utils.UrlValidator;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 普通上传管理器
 */
public class UploadManager {

    private static final int MAX_UPLOAD_SIZE = 5;

    protected static final int STATE_INIT = 0;
    protected static final int STATE_WAITING = 1;
    protected static final int STATE_RUNNING = 2;
    protected static final int STATE_SUCCESS = 3;
    protected static final int STATE_FAILURE = 4;

    /**
     * Running tasks by task id; its size is the concurrency count compared with MAX_UPLOAD_SIZE.
     */
    private Map<String, UploadTask> activeTasks = new HashMap<>();
    /**
     * LinkedHashMap keeps insertion order, so waiting tasks start first in, first out.
     */
    private Map<String, UploadTask> pendingTasks = new LinkedHashMap<>();

    static {
        com.meituan.android.paladin.b.a("");
    }

    private UploadManager() {
    }

    private static class InstanceHolder {
        private static UploadManager INSTANCE = new UploadManager();
    }

    public static UploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void upload(PutObjectRequest request, String filePath,
            Callback2<UploadResult, ErrorResult> callback, RetrofitFactory retrofitFactory) {
        // Bucket and key failures report codes 101 and 102 before any task is created, as the
        // multipart path does.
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

        // Base URL, bucket photos and key a.jpg are concatenated with no separators and then
        // hashed. The id therefore depends only on the target object, not on the local file path.
        final String taskId = Md5Utils.md5(HostConfig.getBaseUrl() + "" + request.bucket + ""
                + request.key);

        // A duplicate target returns silently, so the second caller's callback is never invoked.
        if (activeTasks.containsKey(taskId) || pendingTasks.containsKey(taskId)) {
            return;
        }

        UploadTask task = new UploadTask(request.bucket, request.key, taskId, filePath,
                request.checkMd5, callback);
        startTask(task, retrofitFactory);
    }

    private synchronized void onTaskFinished(UploadTask task, RetrofitFactory retrofitFactory) {

        LogUtils2.log("UploadManager", "upload finish, uploadCell id :" + task.getTaskId());

        // Removing the task first frees its slot, and the loop below starts at most one waiting
        // task for each finished one.
        activeTasks.remove(task.getTaskId());
        if (pendingTasks.size() <= 0) {
            return;
        }

        // The loop breaks right after removing an entry, so iteration over the key set never
        // continues on the changed map.
        for (String taskId : pendingTasks.keySet()) {
            UploadTask task2 = pendingTasks.get(taskId);
            if (task2.getState() == STATE_WAITING) {
                task2.setState(STATE_RUNNING);
                activeTasks.put(taskId, task2);
                pendingTasks.remove(taskId);
                doUpload(task2, retrofitFactory);
                break;
            }
        }
    }

    /**
     * 启动任务：并发数未满时立即上传，否则进入等待队列
     */
    private void startTask(UploadTask task, RetrofitFactory retrofitFactory) {
        String taskId = task.getTaskId();
        // Runs under the lock held by upload. With five tasks already running, a sixth call is
        // queued as waiting.
        if (activeTasks.size() < MAX_UPLOAD_SIZE) {
            task.setState(STATE_RUNNING);
            activeTasks.put(taskId, task);
            doUpload(task, retrofitFactory);
            return;
        }

        task.setState(STATE_WAITING);
        pendingTasks.put(taskId, task);
    }

    /**
     * 执行上传cell
     */
    private void doUpload(UploadTask task, RetrofitFactory retrofitFactory) {
        final String filePath = task.getFilePath();
        final Callback2 callback = task.getCallback();
        // Progress is forwarded only when the callback also implements ProgressCallback.
        RequestBody file = RequestBodyBuilder.build(new File(filePath), FileUtils2.getMimeType(filePath),
                new RequestBodyBuilder.FileTransferCallbacks() {

            @Override
            public void onProgressUpdate(long writtenLength, long totalLength) {
                // 这里需要做进度回调
                if (callback instanceof ProgressCallback) {
                    ((ProgressCallback) callback).onProgress(writtenLength, totalLength);
                }
            }
        });

        Map<String, String> headersMap = new HashMap<>();
        if (task.checkMd5) {
            // When checkMd5 is set, the whole file is hashed before sending, which adds one full
            // read of the file.
            String md5Value = FileUtils2.encodeBase64(FileUtils2.computeFileMd5(new File(filePath)));
            headersMap.put("Content-MD5", md5Value);
        }

        retrofitFactory
                .getRetrofit()
                .create(IMssService.class)
                .putObject(HostConfig.getBaseUrl() + "/" + task.getBucket() + "/" + task.getKey(), file, headersMap)
                .enqueue(new MssCallback<Void>() {
                    @Override
                    public void onSuccess(Response<Void> data) {
                        // State and queue are updated before the caller's callback, so the next
                        // waiting upload starts even if that callback throws.
                        task.setState(STATE_SUCCESS);
                        onTaskFinished(task, retrofitFactory);

                        callback.onSuccess(new UploadResult(data));
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo, ResponseErrorParser data) {
                        task.setState(STATE_FAILURE);
                        onTaskFinished(task, retrofitFactory);

                        callback.onFailure(new ErrorResult(errorInfo, data));
                    }
                });
    }
}
