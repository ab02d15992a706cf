/*
 * Appends records into numbered files inside the business storage folder and keeps that folder
 * bounded. Each file is named by the millisecond time it was created, so the largest numeric name
 * is the newest. storeResult finds that file, starts a new one when it is full, then lets the
 * ContentRecorder write to it. A per-business item count is kept in SharedPreferences with the
 * name of the file it belongs to. The ReentrantLock is also taken by UploadManager, so within this
 * process a write never overlaps an upload pass.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.reporter.ConfigCenter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地存储管理
 * 针对短时间存储大量定位数据的功能
 */
class StoreManager {
    private static final String TAG = "Common StoreManager ";


    private String businessName;
    /**
     * These limits are overwritten from StoreUploadConfigs in the constructor; UploadManager reads
     * SINGLE_FILE_MAX_SIZE directly as its size threshold.
     */
    public int MAX_LOCAL_RESULT_FILE_COUNT = 30; //最多存储30个文件
    public long SINGLE_FILE_MAX_SIZE = (50 * 1024);//50kb
    public int MAX_ITEM_NUM_IN_ONE_FILE = 100; //最多一块最多100item
    private FileItemCounter mFileItemCounter;
    /**
     * Set only after a successful write; reused while it still exists so most writes skip listing
     * the folder.
     */
    private volatile File lastWriteFile = null;//最后一次写的文件，减少多次find操作
    ReentrantLock SelfProcessThreadReadWriteLock = new ReentrantLock(); //必须确保自进程内文件读写的安全性

    public StoreManager(String businessName, StoreUploadConfigs configs){
        MAX_LOCAL_RESULT_FILE_COUNT = configs.MAX_LOCAL_RESULT_FILE_COUNT;
        MAX_ITEM_NUM_IN_ONE_FILE = configs.MAX_ITEM_NUM_IN_ONE_FILE;
        SINGLE_FILE_MAX_SIZE = configs.SINGLE_FILE_MAX_SIZE;

        this.businessName = businessName;
        mFileItemCounter = new FileItemCounter(businessName);
    }

    /**
     * 处理传递过来的结果
     */
    void storeResult(Context context, ContentRecorder recorder) {
        SelfProcessThreadReadWriteLock.lock();
        try {
            File storeDir = FileNameProvider.getStoreDir(context, businessName);
            if (!storeDir.exists() || !storeDir.isDirectory()) {
                storeDir.mkdirs();
            }
            // mkdirs can fail without throwing, so the record is dropped when the folder is still
            // missing.
            if (!storeDir.exists()) {
                return;
            }
            File recentFile = findLatestFile(storeDir);
            if (isNeedNewRecordFile(context, recentFile)) {//需要产生新的文件
                recentFile = new File(storeDir, String.valueOf(System.currentTimeMillis()));
                mFileItemCounter.resetCount(recentFile.getName());
                try {
                    recentFile.createNewFile();
                    // Pruning runs after creation so the new file is counted: with the default
                    // limit of 30, a 31st file causes the oldest one to be deleted.
                    keepLatest30File(context);
                    LogUtils.d(TAG + "create new file:" + recentFile.getName() + " ok");
                } catch (IOException e) {
                    LogUtils.d(TAG + "create new file:" + recentFile.getName() + " failed.so write in failed");
                    return;
                }
            }
            boolean result = false;
            try {
                // The recorder does the actual writing and reports success; a thrown error counts
                // as a failed write, and then neither the counter nor the cache moves.
                result = recorder.onFileAvailable(recentFile);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
            if (result) {
                mFileItemCounter.increaseCount(recentFile.getName());
                lastWriteFile = recentFile;//统计"最近写的文件"
                LogUtils.d(TAG + "file write success");
            } else {
                LogUtils.d(TAG + "file write failed!!");
            }
        } finally {
            SelfProcessThreadReadWriteLock.unlock();
        }
    }


    /**
     * 是否需要一个新文件
     */
    private boolean isNeedNewRecordFile(Context context, File recentFile) {
        // A new file is needed when there is no context or candidate, the file has vanished, its
        // item count has reached the limit, or it has grown past the size limit.
        if (context == null) {
            return true;
        }
        if (recentFile == null) {
            return true;
        }
        // The count starts at 1 and rises once per successful write, so with a limit of 100 the
        // file is switched after 99 writes; getCount first restarts the count if it was kept for
        // another file name.
        if (mFileItemCounter.getCount(recentFile.getName()) >= MAX_ITEM_NUM_IN_ONE_FILE) {
            return true;
        }
        if (!recentFile.exists()) {
            return true;
        }

        return recentFile.exists() && recentFile.length() > SINGLE_FILE_MAX_SIZE;
    }



    @SuppressLint("PrimitiveParseDetector")
    private File findLatestFile(File toExplore) {
        if (lastWriteFile != null && lastWriteFile.exists()) {
            return lastWriteFile;//减少1次find,命中率高
        }
        // Fallback scan: the largest numeric name wins, so names 1700, 1900 and 1800 give the file
        // 1900; a name that does not parse is deleted from disk during the scan.
        long maxName = 0;
        File latestFile = null;
        File[] files = toExplore.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        String fileName;
        for (File file : files) {
            try {
                fileName = file.getName();
                if (Long.valueOf(fileName) > maxName) {
                    maxName = Long.valueOf(fileName);
                    latestFile = file;
                }
            } catch (NumberFormatException e) {
                LogUtils.log(e);
                checkAndCleanAbnormalFileName(file);
            }
        }

        return latestFile;
    }


    private void keepLatest30File(Context context) {
        File storeDir = FileNameProvider.getStoreDir(context, businessName);
        if (!storeDir.exists()) {
            return;
        }
        File[] files = storeDir.listFiles();
        if (files == null || files.length <= MAX_LOCAL_RESULT_FILE_COUNT) {
            return;
        }
        // For example, 33 files with a limit of 30 means the 3 oldest are deleted.
        int needDeleteCount = files.length - MAX_LOCAL_RESULT_FILE_COUNT;
        File[] oldFiles = null;
        try {
            oldFiles = findOldFiles(files, needDeleteCount);
        } catch (NumberFormatException e) {
            checkAndCleanAbnormalFileName(files);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        if (oldFiles == null || oldFiles.length == 0) {
            return;
        }
        for (File f : oldFiles) {
            LogUtils.d("delete" + f.getName() + "because local file too much");
            f.delete();
        }
    }

    /**
     * Deletes each existing file whose name is not a long; null or missing entries are skipped, so
     * a whole listing can be passed in.
     */
    private static void checkAndCleanAbnormalFileName(File... files) {
        for (File f : files){
            if(f == null || !f.exists()){
                continue;
            }
            try {
                Long filename = Long.valueOf(f.getName());
            } catch (NumberFormatException e) {
                //this is abnormal file ,delete it
                f.delete();
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * 找出 needDelCount 个最老文件
     * 冒泡排序即可
     */
    @SuppressLint("PrimitiveParseDetector")
    private static File[] findOldFiles(File[] files, int needDelCount) {
        // Partial selection: pass i swaps every smaller name into slot i, so the first
        // needDelCount slots end up with the oldest files in ascending order. For example, names
        // 5, 3, 9 with needDelCount 1 become 3, 5, 9 and 3 is returned. The caller's array is
        // reordered in place.
        for (int i = 0; i < needDelCount; i++) {
            for (int j = i + 1; j < files.length; j++) {
                long delTemp = Long.valueOf(files[j].getName()),
                        delTemp2 = Long.valueOf(files[i].getName());
                if (delTemp < delTemp2) {
                    File temp2 = files[j];
                    files[j] = files[i];
                    files[i] = temp2;
                }
            }
        }
        File[] result = new File[needDelCount];
        for (int i = 0; i < needDelCount; i++) {
            result[i] = files[i];
        }
        return result;
    }

    /**
     * 某块文件计数器
     */
    private static class FileItemCounter {
        /**
         * The business name is a suffix on both preference keys, so each business keeps its own
         * count and file name.
         */
        public String name;
        public static final String SHARF_KEY_ITEM_NUM_IN_ONE_FILE = "common_store_item_record";
        public static final String SHARF_KEY_ITEM_RECORD_FILE_NAME = "common_store_item_record_filename";

        public FileItemCounter(String name) {
            this.name = name;
        }

        /**
         * 存储记录+1，记录1次数据
         */
        public void increaseCount(String recordFileName) {
            SharedPreferences sp = ConfigCenter.getConfigSharePreference(ContextProvider.getContext());
            ensureCoinsistency(sp, recordFileName);
            int temp = sp.getInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE + name, 1) + 1;
            sp.edit().putInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE + name, temp).apply();
        }

        /**
         * 获取当前写的文件中的计数器值
         */
        public int getCount(String recordFileName) {
            SharedPreferences sp = ConfigCenter.getConfigSharePreference(ContextProvider.getContext());
            ensureCoinsistency(sp, recordFileName);
            return sp.getInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE + name, 1);
        }

        private void resetCount(String newRecordFileName) {
            SharedPreferences sp = ConfigCenter.getConfigSharePreference(ContextProvider.getContext());
            sp.edit().putInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE + name, 1).putString(SHARF_KEY_ITEM_RECORD_FILE_NAME + name, newRecordFileName).apply();
        }

        private void ensureCoinsistency(SharedPreferences sp, String recordFileName) {
            // If the file asked about differs from the one the count was kept for, the count
            // restarts at 1 for that file, so switching files also restarts counting.
            String storedRecordFileName = sp.getString(SHARF_KEY_ITEM_RECORD_FILE_NAME + name, "");
            if (!storedRecordFileName.equals(recordFileName)) {//不一致
                resetCount(recordFileName);
            }
        }
    }

}
