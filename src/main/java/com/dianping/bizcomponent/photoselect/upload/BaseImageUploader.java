/*
 * Shared upload driver. Each upload call gets a batch number, and each path in it becomes one task
 * with its own global task number, stored in a sparse array keyed by that number. Subclasses
 * supply the concrete task through createUploadTask. Tasks report back through onFinish, which
 * drops them from the array. cancel stops the tasks of one batch, and recycle stops all of them
 * and marks the uploader as finished.
 */
package com.dianping.bizcomponent.photoselect.upload;

import android.support.v4.util.SparseArrayCompat;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class BaseImageUploader<T extends UploadTask> implements ImageUploader, InternalUploadProcessListener {

    private String mBucket;

    private String mIdentifier;

    /**
     * Counts tasks across all batches, so task numbers stay unique as keys of mUploadTasks.
     */
    private AtomicInteger mUploadIndex;

    private AtomicInteger mBatchIndex;

    private SparseArrayCompat<T> mUploadTasks;

    /**
     * Once recycle sets this, onFinish stops deleting entries, because recycle has already cleared
     * the array.
     */
    private boolean mIsRecycle = false;

    BaseImageUploader(String bucket, String identifier) {
        mBucket = bucket;
        mIdentifier = identifier;
        mUploadIndex = new AtomicInteger(0);
        mBatchIndex = new AtomicInteger(0);
        mUploadTasks = new SparseArrayCompat<>();
    }

    protected abstract T createUploadTask(int batchIndex, int taskIndex, int pathIndex,
            IUploadListener listener, InternalUploadProcessListener internalListener);

    @Override
    public int upload(List<String> pathList, IUploadListener listener) {
        if (pathList == null || pathList.size() == 0) {
            // Null or empty input returns -1 without using up a batch number, so valid batches
            // start at 0.
            return -1;
        }
        int batchIndex = mBatchIndex.getAndIncrement();
        for (String path : pathList) {
            // Start is reported for every path, in list order, before any task runs.
            listener.onUploadStart(path);
        }
        startUploadTasks(batchIndex, pathList, listener);
        return batchIndex;
    }

    @Override
    public void cancel(int index) {
        int size = mUploadTasks.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                UploadTask task = mUploadTasks.valueAt(i);
                if (task.getBatchIndex() == index && !task.isCancelled()) {
                    // Tasks that have already finished were removed by onFinish and are not found
                    // here.
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    public void recycle() {
        mIsRecycle = true;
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
    }

    @Override
    public void onFinish(int taskIndex) {
        if (!mIsRecycle) {
            mUploadTasks.delete(taskIndex);
        }
    }

    private void startUploadTasks(int batchIndex, List<String> pathList, IUploadListener listener) {
        // pathIndex is the position inside this batch, while taskIndex is the global key. For
        // example, a two-path call after an earlier two-path call becomes batch 1 with task
        // numbers 2 and 3 and path indexes 0 and 1.
        for (int pathIndex = 0; pathIndex < pathList.size(); pathIndex++) {
            String path = pathList.get(pathIndex);
            int taskIndex = mUploadIndex.getAndIncrement();
            T task = createUploadTask(batchIndex, taskIndex, pathIndex, listener, this);
            // Registered before execute so that onFinish for this key finds an entry to delete.
            mUploadTasks.put(taskIndex, task);
            task.execute(path, mIdentifier, mBucket);
        }
    }

}
