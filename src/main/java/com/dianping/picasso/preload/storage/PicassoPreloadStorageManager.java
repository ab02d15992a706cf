/*
 * Keeps the list of downloaded zip bundles in memory and mirrors it to one file under the app
 * cache directory with Java serialization. startLoad reads the file into the list until one read
 * succeeds. The add and remove methods change the list and rewrite the whole file each time, and
 * getBundleInfo reports each entry's name and version for the update check. Every change and read
 * of the list holds the class-object lock, which startLoad also takes.
 */
package com.dianping.picasso.preload.storage;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.model.BundleModel;
import com.dianping.picasso.preload.model.PicassoZipBundleModel;
import com.dianping.picasso.preload.utils.CustomObjectInputStream;
import com.dianping.util.exception.ExceptionUtil;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储管理类
 */
public class PicassoPreloadStorageManager {
    private static final String PICASSO_BUNDLE_FILE = "picasso/bundle"; // 默认存储目录
    private static final String TAG = "PicassoPreloadStorageManager"; // 标签
    private static PicassoPreloadStorageManager sInstance;

    /**
     * Set only after a successful read, so a missing file or failed read lets a later startLoad
     * try again.
     */
    private boolean isStartLoadSuccess = false; // 是否读取成功
    /**
     * Starts empty so adds and removes work before any load; a successful startLoad replaces it
     * with the list read from the file.
     */
    private List<PicassoZipBundleModel> mBundles = new ArrayList<PicassoZipBundleModel>(); // 读取的列表
    private Context mContext;

    static {
        b.a("5b6147f0cb584d018bd1648a86987aaf");
    }

    /**
     * 构造器
     */
    private PicassoPreloadStorageManager(Context context) {
        // Keeping the application context stops the singleton from holding the context of
        // whichever caller came first.
        mContext = context.getApplicationContext();
    }

    /**
     * 创建实例
     */
    public static PicassoPreloadStorageManager getInstance(Context context) {
        // Only the context passed on the first call is used; later calls ignore theirs.
        if (sInstance == null) {
            synchronized (PicassoPreloadStorageManager.class) {
                if (sInstance == null) {
                    sInstance = new PicassoPreloadStorageManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 读取数据
     */
    public synchronized void startLoad() {
        File file = new File(mContext.getCacheDir(), PICASSO_BUNDLE_FILE);
        if (!file.exists() || !file.isFile()) {
            return;
        }
        synchronized (PicassoPreloadStorageManager.class) {
            // After one successful load, later calls return here, so the file is read at most once
            // and changes made since are not overwritten.
            if (isStartLoadSuccess) {
                CodeLogProxy.getInstance().i(PicassoPreloadStorageManager.class, " startLoad repeat , return");
                return;
            }
            CustomObjectInputStream ois = null;
            try {
                // Any Throwable from opening or reading is logged, and mBundles keeps its old
                // value because it is assigned only after readObject returns.
                ois = new CustomObjectInputStream(new FileInputStream(file));
                mBundles = (List<PicassoZipBundleModel>) ois.readObject();
                isStartLoadSuccess = true;
            } catch (Throwable e) {
                CodeLogProxy.getInstance().i(PicassoPreloadStorageManager.class, "startLoad throwable " + ExceptionUtil.throwable2string(e));
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加数据
     */
    @WorkerThread
    public void addBundle(PicassoZipBundleModel bundleModel) {
        try {
            if (bundleModel == null || TextUtils.isEmpty(bundleModel.projectName)) {
                return;
            }
            synchronized (PicassoPreloadStorageManager.class) {
                // A stored entry equal to the new one is removed first, so the new model replaces
                // it at the end of the list; every add rewrites the file.
                if (mBundles.contains(bundleModel)) {
                    mBundles.remove(bundleModel);
                }
                mBundles.add(bundleModel);
                writeToDisk(); // 写入磁盘
            }
        } catch (Exception e) {
            CodeLogProxy.getInstance().e(PicassoPreloadStorageManager.class, TAG, "addBundle throwable " + e.toString());
        }
    }

    /**
     * 批量删除数据
     */
    @WorkerThread
    public void removeBundleList(List<PicassoZipBundleModel> modelList) {
        // modelList must not be null; entries without a project name are skipped, and the file is
        // rewritten once after all removals, even when nothing matched.
        if (mBundles == null || modelList.isEmpty()) {
            return;
        }
        synchronized (PicassoPreloadStorageManager.class) {
            for (PicassoZipBundleModel model : modelList) {
                if (TextUtils.isEmpty(model.projectName)) {
                    continue;
                }
                mBundles.remove(model);
            }
            writeToDisk();
        }
    }

    /**
     * 删除数据
     */
    @WorkerThread
    public void removeBundle(PicassoZipBundleModel bundleModel) {
        if (bundleModel == null || TextUtils.isEmpty(bundleModel.projectName)) {
            return;
        }
        synchronized (PicassoPreloadStorageManager.class) {
            // Removes the first entry equal to the model under PicassoZipBundleModel.equals, then
            // rewrites the file.
            mBundles.remove(bundleModel);
            writeToDisk();
        }
    }

    /**
     * 获取数据组件类型和版本的list
     */
    public List<BundleModel> getBundleInfo() {
        // Returns a new list, empty when nothing is stored, so callers can change it without
        // touching stored bundles.
        List<BundleModel> bundleModelList = new ArrayList<>();
        if (mBundles == null || mBundles.isEmpty()) {
            return bundleModelList;
        }
        synchronized (PicassoPreloadStorageManager.class) {
            try {
                for (PicassoZipBundleModel model : mBundles) {
                    bundleModelList.add(new BundleModel(model.projectName, model.version));
                }
            } catch (Exception e) {
                CodeLogProxy.getInstance().e(PicassoPreloadStorageManager.class, TAG, "getBundleInfo  ex is " + ExceptionUtil.throwable2string(e));
            }
        }
        return bundleModelList;
    }

    /**
     * 写入磁盘
     */
    @WorkerThread
    private void writeToDisk() {
        // Every caller holds the class lock; the old file is deleted and the whole list written as
        // one object, so each successful write leaves the complete current list on disk.
        File file = new File(mContext.getCacheDir(), PICASSO_BUNDLE_FILE);
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            objectOutputStream.writeObject(mBundles);
            objectOutputStream.flush();
        } catch (Exception e) {
            CodeLogProxy.getInstance().e(PicassoPreloadStorageManager.class, "asyncWriteToDisk happen error :" + e.getMessage());
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
