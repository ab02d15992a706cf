/*
 * Process-wide singleton that serves as the picker's entry point. It lazily creates one
 * RxJava1-style picker bound to itself and lazily builds a default environment from the app
 * context. It also keeps a tag-keyed registry of image tasks: callers register a task with
 * addTask, look it up later with getImageTask and drop it with removeImageTask, all delegating to
 * the inner TaskManager.
 */
package com.meituan.doraemon.api.component.imagepicker;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.component.imagepicker.environment.ImagePickerEnvironment;
import com.meituan.doraemon.api.component.imagepicker.impls.rx1.ImagePickerRxJava1;
import com.meituan.doraemon.api.component.imagepicker.impls.rx1.ImagePickerRxJava1Impl;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImagePicker;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.log.MCLog;

import java.util.Hashtable;

public class ImagePickerImpl implements ImagePicker {

    static {
        b.a("90fdea06b1712989b55ba5ac0c13fba0");
    }

    private static ImagePickerImpl sInstance = null;
    private final String TAG = "ImagePickerImpl";
    private ImagePickerRxJava1 mImagePickerRx1;
    private ImagePickerEnvironment imagePickerEnvironment;
    private TaskManager mTaskManager;

    /**
     * Registry of tasks keyed by tag; every access locks on the table itself, so lookups, inserts
     * and removals from different threads do not interleave.
     */
    private class TaskManager {

        private volatile Hashtable<String, ImageTask> mExecuteTask = new Hashtable<>();

        private ImageTask getImageTask(String tag) {
            synchronized (mExecuteTask) {
                // An empty or null tag yields null without touching the table, since Hashtable
                // rejects null keys.
                return TextUtils.isEmpty(tag) ? null : mExecuteTask.get(tag);
            }
        }

        private void addTask(String tag, ImageTask task) {
            synchronized (mExecuteTask) {
                // Adding under an existing tag replaces the earlier task; a null tag or task
                // throws instead.
                mExecuteTask.put(tag, task);

                MCLog.i(TAG, "addTask -> tag : " + tag + ", imageTask : " + task.getClass().getSimpleName()
                        + ", mExecuteTask.size() : " + mExecuteTask.size());
            }
        }

        private void removeTask(String tag) {
            synchronized (mExecuteTask) {
                mExecuteTask.remove(tag);

                MCLog.i(TAG, "removeTask -> tag : " + tag + ", mExecuteTask.size() : " + mExecuteTask.size());
            }
        }
    }

    private ImagePickerImpl() {
        mTaskManager = new TaskManager();
    }

    /**
     * 单例保证每一时刻只有一个任务调用者
     *
     * @return ImagePickerImpl
     */
    public static synchronized ImagePicker getInstance() {
        // Created on first call; the method-level lock keeps two threads from building separate
        // instances.
        if (sInstance == null) sInstance = new ImagePickerImpl();
        return sInstance;
    }

    @Override
    public synchronized ImagePickerRxJava1 getImagePickerWithRxJava1() {
        // Built once on first request and handed this instance; later calls return the same
        // object.
        if (mImagePickerRx1 == null) mImagePickerRx1 = new ImagePickerRxJava1Impl(this);
        return mImagePickerRx1;
    }

    @Override
    public ImagePickerEnvironment getImagePickerEnvironment() {
        synchronized (this) {
            if (imagePickerEnvironment == null) {
                // With null params the environment falls back to its built-in default image params
                // and a default theme flagged as such.
                imagePickerEnvironment = new ImagePickerEnvironment(APIEnviroment.getInstance().getAppContext(), null);
            }
            return imagePickerEnvironment;
        }
    }

    @Override
    public void setImagePickerEnvironment(ImagePickerEnvironment imagePickerEnvironment) {
        synchronized (this) {
            Log.i(TAG, "setImagePickerEnvironment");
            this.imagePickerEnvironment = imagePickerEnvironment;
        }
    }

    @Override
    public ImageTask getImageTask(String tag) {
        return mTaskManager.getImageTask(tag);
    }

    @Override
    public void addTask(String tag, ImageTask task) {
        mTaskManager.addTask(tag, task);
    }

    @Override
    public void removeImageTask(String tag) {
        mTaskManager.removeTask(tag);
    }
}
