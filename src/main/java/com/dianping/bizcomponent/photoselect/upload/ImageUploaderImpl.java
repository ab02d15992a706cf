/*
 * Uploader that fetches its own upload credentials before uploading. upload numbers the batch,
 * reports start for each path, and then either runs one task per path at once or first sends the
 * token request through the data service and starts the tasks from its callback. The token handler
 * writes bucket, identifier and token into shared fields that later batches reuse until
 * needRequestToken finds them missing or invalid. Cancelled batch numbers are remembered so that a
 * late token reply neither starts nor fails those batches. recycle aborts the request and cancels
 * every task.
 */
package com.dianping.bizcomponent.photoselect.upload;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.DataService;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.imagemanager.utils.uploadphoto.MTChannelUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadPhotoInfo;
import com.dianping.imagemanager.utils.uploadphoto.UploadToken;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
class ImageUploaderImpl implements ImageUploader, InternalUploadProcessListener {

    /**
     * Data service and request used for each token fetch; the same request object is sent every
     * time and is aborted by recycle.
     */
    private DataService mDataService;
    private Request mRequest;
    private AtomicInteger mUploadIndex;
    private AtomicInteger mBatchIndex;
    private SparseArrayCompat<UploadTask> mUploadTasks;
    /**
     * Shared by all batches; each task captures the token that is current when the task is built.
     */
    private UploadToken mToken;
    private boolean mIsRecycle = false;
    /**
     * Batch numbers passed to cancel. The token callbacks check this list because the tasks of a
     * batch still waiting for a token are not yet in mUploadTasks.
     */
    private List<Integer> mCancelIndexList;

    private String mBucket;
    private String mIdentifier;

    static {
        b.a("d3836835afcfa8f8915f3088b7ed7ffa");
    }

    ImageUploaderImpl(@NonNull DataService dataService, @NonNull Request request) {
        mDataService = dataService;
        mRequest = request;
        mUploadIndex = new AtomicInteger(0);
        mBatchIndex = new AtomicInteger(0);
        mUploadTasks = new SparseArrayCompat<>();
        mCancelIndexList = new ArrayList<>();
    }

    @Override
    public int upload(List<String> pathList, IUploadListener listener) {
        if (pathList == null || pathList.size() == 0) {
            return -1;
        }
        int index = mBatchIndex.getAndIncrement();
        for (String path : pathList) {
            listener.onUploadStart(path);
        }
        // If two batches arrive before the first token reply, each one sends its own token
        // request, since mToken is still unset.
        if (needRequestToken()) {
            requestToken(index, pathList, listener);
        } else {
            startUploadTasks(index, pathList, listener);
        }
        return index;
    }

    @Override
    public void onFinish(int index) {
        if (!mIsRecycle) {
            mUploadTasks.delete(index);
        }
    }

    @Override
    public void cancel(int index) {
        // Recorded even when no task of this batch exists yet, so a token reply that arrives later
        // is ignored for this batch.
        mCancelIndexList.add(index);
        int size = mUploadTasks.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                UploadTask task = mUploadTasks.valueAt(i);
                if (task.getBatchIndex() == index && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    public void recycle() {
        mIsRecycle = true;
        // Stops a pending token request; the callbacks also check mIsRecycle in case a reply is
        // delivered anyway.
        mDataService.abort(mRequest, null, true);
        int size = mUploadTasks.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                UploadTask task = mUploadTasks.valueAt(i);
                if (!task.isCancelled()) {
                    task.cancel(true);
                }
            }
            mUploadTasks.clear();
        }
        mCancelIndexList.clear();
    }

    private void startUploadTasks(int index, List<String> pathList, IUploadListener listener) {
        for (String path : pathList) {
            int taskIndex = mUploadIndex.getAndIncrement();
            UploadTask task = new UploadTask(index, taskIndex, mToken, listener, this);
            mUploadTasks.put(taskIndex, task);
            task.execute(path, mIdentifier, mBucket);
        }
    }

    private boolean needRequestToken() {
        // Any of four conditions forces a fetch: no token, an invalid token, an empty bucket or an
        // empty identifier.
        return mToken == null || !isTokenValid(mToken) || TextUtils.isEmpty(mBucket) || TextUtils.isEmpty(mIdentifier);
    }

    private boolean isTokenValid(UploadToken token) {
        return token.isValid();
    }

    private void requestToken(final int index, final List<String> pathList, final IUploadListener listener) {
        mDataService.exec(mRequest, new RequestTokenHandler() {
            @Override
            public void onGetTokenSucceed() {
                // Starts the uploads only if the uploader is still live and the batch was not
                // cancelled while waiting.
                if (!mIsRecycle && !mCancelIndexList.contains(index)) {
                    startUploadTasks(index, pathList, listener);
                }
            }

            @Override
            public void onGetTokenFailed() {
                // On failure, every path of the batch is reported as failed, under the same guard
                // against recycle and cancel.
                if (!mIsRecycle && !mCancelIndexList.contains(index)) {
                    for (String path : pathList) {
                        listener.onUploadFailed(path);
                    }
                }
            }
        });
    }

    /**
     * One path per task; params arrive as path, identifier and bucket in that order, as
     * startUploadTasks passes them.
     */
    private static class UploadTask extends AsyncTask<String, Integer, UploadResult> {

        private IUploadListener mListener;
        private UploadToken mToken;
        private int mBatchIndex;
        private int mTaskIndex;
        private InternalUploadProcessListener mInternalListener;

        private UploadTask(int batchIndex, int taskIndex, UploadToken token,
            IUploadListener listener, InternalUploadProcessListener internalListener) {
            mToken = token;
            mListener = listener;
            mBatchIndex = batchIndex;
            mTaskIndex = taskIndex;
            mInternalListener = internalListener;
        }

        int getBatchIndex() {
            return mBatchIndex;
        }

        @Override
        protected UploadResult doInBackground(String... params) {
            String path = params[0];
            String identifier = params[1];
            String bucket = params[2];
            // A missing path, identifier or bucket is reported as a failure without calling the
            // uploader, and so is a path that is not an existing regular file.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(identifier) || TextUtils.isEmpty(bucket)) {
                return new UploadResult(false, path, null);
            }
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                return new UploadResult(false, path, null);
            }
            // Runs on the background thread and waits for the upload result; getResult turns a
            // null or unsuccessful info into a failure.
            UploadPhotoInfo info = MTChannelUploader.uploadPhoto(path, identifier, null, bucket, mToken);
            return getResult(info, path);
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            // First frees the slot in the owner's task array, then clears the reference so that
            // onFinish runs at most once per task.
            if (mInternalListener != null) {
                mInternalListener.onFinish(mTaskIndex);
                mInternalListener = null;
            }
            if (mListener == null) {
                return;
            }
            if (result.isSucceed()) {
                mListener.onUploadSucceed(result.getPath(), result.getContent());
            } else {
                mListener.onUploadFailed(result.getPath());
            }
            // Cleared so that the listener gets at most one outcome from this task.
            mListener = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task reports neither success nor failure to the listener; only the owner
            // is told, so it can drop the task.
            mListener = null;
            if (mInternalListener != null) {
                mInternalListener.onFinish(mTaskIndex);
                mInternalListener = null;
            }
        }

        private UploadResult getResult(UploadPhotoInfo info, String path) {
            if (info == null) {
                return new UploadResult(false, path, null);
            }
            if (info.isSuccess()) {
                // On success, the content later passed to onUploadSucceed is the photo URL from
                // the info.
                return new UploadResult(true, path, info.photoUrl);
            } else {
                return new UploadResult(false, path, null);
            }
        }
    }

    private static class UploadResult {

        private boolean succeed;
        private String path;
        private String content;

        private UploadResult(boolean succeed, String path, String content) {
            this.succeed = succeed;
            this.path = path;
            this.content = content;
        }

        boolean isSucceed() {
            return succeed;
        }

        String getPath() {
            return path;
        }

        String getContent() {
            return content;
        }

    }

    private abstract class RequestTokenHandler implements RequestHandler {

        @Override
        public void onRequestFinish(Request request, Response response) {
            // Response fields are copied into the uploader's shared fields before they are
            // checked, so even a failed check leaves the old values replaced.
            DPObject result = (DPObject)response.result();
            mBucket = result.getString("bucket");
            String signature = result.getString("signature");
            long expiredTime = result.getLong("expireTimeStamp");
            long validLifeTime = result.getLong("validInterval");
            mIdentifier = result.getString("identifier");
            mToken = new UploadToken(signature, expiredTime, validLifeTime);
            // The same check that upload uses decides the outcome, so an empty bucket or
            // identifier in the reply counts as a failure.
            if (needRequestToken()) {
                onGetTokenFailed();
            } else {
                onGetTokenSucceed();
            }
        }

        @Override
        public void onRequestFailed(Request request, Response response) {
            onGetTokenFailed();
        }

        public abstract void onGetTokenSucceed();

        public abstract void onGetTokenFailed();
    }

}
