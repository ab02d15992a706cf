/*
 * A single process-wide instance holds the picker's shared state: an RxJava1 front end created on
 * first use around this instance, the environment, and a table of running image tasks keyed by
 * tag. getInstance creates that one instance on its first call, under the class lock. The RxJava1
 * getter and the environment accessors lock on the instance itself. setImagePickerEnvironment must
 * be called before getImagePickerEnvironment, which otherwise logs and throws. Task calls go
 * straight to the inner TaskManager, which guards its Hashtable with the table's own lock.
 */
package com.meituan.doraemon.component.imagepicker;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.environment.ImagePickerEnvironment;
import com.meituan.doraemon.component.imagepicker.impls.rx1.ImagePickerRxJava1;
import com.meituan.doraemon.component.imagepicker.impls.rx1.ImagePickerRxJava1Impl;
import com.meituan.doraemon.component.imagepicker.interfaces.ImagePicker;
import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.log.MCLog;

import java.util.Hashtable;

/**
 * 默认实现类
 *
 */
public class ImagePickerImpl implements ImagePicker{

    private final String TAG = "ImagePickerImpl";

    private static ImagePickerImpl sInstance = null;

    private ImagePickerRxJava1 mImagePickerRx1;

    private TaskManager mTaskManager = new TaskManager();

    static {
        b.a("b1ab6b4494b67851ec60adca3107cd7f");
    }

    private ImagePickerImpl() {

    }

    /**
     * Synchronized on the class so that two threads calling at the same time cannot each create an
     * instance; the private constructor leaves this as the only way to get one.
     */
    public static synchronized ImagePicker getInstance() {
         if(sInstance == null){
             sInstance = new ImagePickerImpl();
         }
         return sInstance;
    }

    @Override
    public synchronized ImagePickerRxJava1 getImagePickerWithRxJava1() {
        if(mImagePickerRx1 == null){
            // Built once and given this instance, so the RxJava1 wrapper reaches the environment
            // and the tasks through the same singleton.
            mImagePickerRx1 = new ImagePickerRxJava1Impl(this);
        }
        return mImagePickerRx1;
    }


    private ImagePickerEnvironment imagePickerEnvironment;

    @Override
    public ImagePickerEnvironment getImagePickerEnvironment() {
        synchronized (this) {
            // Throws instead of returning null, so code that needs a context or default parameters
            // fails at once when no environment has been set.
            if (imagePickerEnvironment == null) {
                String errMsg = "必须配置了环境变量后才可使用";
                MCLog.codeLog(TAG, errMsg);
                throw new RuntimeException(errMsg);
            }
            return imagePickerEnvironment;
        }
    }

    @Override
    public void setImagePickerEnvironment(ImagePickerEnvironment imagePickerEnvironment) {
        synchronized (this) {
            Log.i(TAG, "setImagePickerEnvironment");
            // Replaces any earlier environment. Null is accepted, and then the next get throws.
            this.imagePickerEnvironment = imagePickerEnvironment;
        }
    }

    @Override
    public ImageTask getImageTask(String tag) {
        return mTaskManager.getImageTask(tag);
    }

    @Override
    public void addTask(String tag, ImageTask imageTask) {
        mTaskManager.addTask(tag, imageTask);
    }

    @Override
    public void removeImageTask(String tag) {
        mTaskManager.removeTask(tag);
    }

    private class TaskManager{

        /**
         * Keyed by tag. A Hashtable rejects null keys and null values with a NullPointerException.
         */
        private volatile Hashtable<String, ImageTask> mExecuteTask = new Hashtable<>();

        private ImageTask getImageTask(String tag){
            synchronized (mExecuteTask){
                // A null or empty tag returns null before the lookup, because Hashtable.get would
                // throw on a null key.
                if(TextUtils.isEmpty(tag)) return null;
                ImageTask task = mExecuteTask.get(tag);
                return task;
            }
        }

        private void addTask(String tag, ImageTask imageTask){
            synchronized (mExecuteTask){
                // An existing task under the same tag is replaced. A null tag or a null task
                // throws here, and a null task would also fail in the log line.
                mExecuteTask.put(tag, imageTask);
                MCLog.i(TAG, "addTask -> tag : " + tag + ", imageTask : " + imageTask.getClass().getSimpleName() + ", mExecuteTask.size() : " + mExecuteTask.size());
            }
        }

        private void removeTask(String tag){
            synchronized (mExecuteTask){
                // Removing a tag that is not present changes nothing.
                mExecuteTask.remove(tag);
                MCLog.i(TAG, "removeTask -> tag : " + tag + ", mExecuteTask.size() : " + mExecuteTask.size());
            }
        }
    }


}
