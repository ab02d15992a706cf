/*
 * Picks stored files for upload and sends them one by one through the FileUploader, holding
 * StoreManager's lock for the whole pass so no write lands mid-upload. The file with the largest
 * numeric name is treated as the one still being written and is held back unless it exceeds the
 * size threshold; the compulsory path uses 0, so a non-empty newest file goes too. Each file is
 * checked against the mobile-data allowance when on mobile without Wi-Fi, then deleted on success
 * or when the result asks, and reported to StrategyCenter. A batch callback follows the loop.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件上传管理
 */
class UploadManager {

    private static final String TAG = "Common UploadManager ";

    private Context context;
    private String businessName;
    private StrategyCenter mStrategy;
    private FileUploader mUploader;
    private StoreManager storeManager;

    public UploadManager(Context context, String businessName, StrategyCenter strategy, FileUploader uploader, StoreManager storeManager) {
        this.context = context;
        this.businessName = businessName;
        this.mStrategy = strategy;
        this.mUploader = uploader;
        this.storeManager = storeManager;
    }

    public void uploadFileCompulsory() {
        doUploadFileBySize(0, FileNameProvider.getStoreDir(context, businessName), true);
    }

    public void uploadFileReachedLimited() {
        doUploadFileBySize(storeManager.SINGLE_FILE_MAX_SIZE, FileNameProvider.getStoreDir(context, businessName), true);
    }

    /**
     * 上传某个文件夹中不是最新的或大小超过size的文件
     */
    private void doUploadFileBySize(long size, File fileDir, boolean isNeedLock) {
        LogUtils.d(TAG + "doUploadFileBySize:" + size);
        if (fileDir == null || !fileDir.exists() || !fileDir.isDirectory()) {
            return;
        }
        if (isNeedLock) {
            storeManager.SelfProcessThreadReadWriteLock.lock();
        }
        ArrayList<File> candicateFiles;
        try {
            // An exception while picking or sending is only logged, and the batch callback below
            // still runs; a null list returns early, the lock is released by finally, and no
            // callback is made.
            candicateFiles = findFilesReachMaxLimitedOrNotLatest(fileDir, size);
            if (candicateFiles != null) {
                // The network type is read once per batch, so a switch to Wi-Fi partway through is
                // not seen until the next pass.
                boolean isMobile = isMobileDataConnAndNoWifi(context);
                for (File f : candicateFiles) {
                    processSingleFile(f, isMobile, mUploader);
                }
            } else {
                //没有可上传的文件，不回调
                return;
            }
        } catch (Throwable t) {
            LogUtils.log(t);
        } finally {
            if (isNeedLock) {
                storeManager.SelfProcessThreadReadWriteLock.unlock();
            }
        }

        mStrategy.onReportBatchFilesOK();//批量上传结束后回调
    }

    /**
     * 单文件处理
     * 1、检查mobile 的数据剩余是否可用
     * 2、尝试进行文件上传
     * 3、根据上传结果进行后续处理
     */
    public boolean processSingleFile(File f, boolean isMobile, FileUploader Uploader) {
        LogUtils.d(TAG + "processSingleFile. ismobile:" + isMobile);
        if (f == null || !f.exists()) {
            return false;
        }

        // On mobile without Wi-Fi, the strategy's remaining allowance gates each file; a refusal
        // leaves the file for a later pass.
        if (isMobile && !mStrategy.isMobileDataRemainsOK()) {
            return false;// 没达到上传标准
        }

        long sendByteCount = 0;
        try {
            FileUploader.UploadResult response = Uploader.uploadFile(f);
            // A failed upload that still asks for deletion drops the file; a successful one is
            // removed so it is not sent again.
            if (response.isNeedDeleteFile || response.isSuccess) {
                LogUtils.d(TAG + "upload ok,or need delete,del local file");
                f.delete();//上传成功或需要删除时把本地文件删除
            }

            if (!response.isSuccess) {
                LogUtils.d(TAG + "upload failed.response failed!");
                return false;
            }

            LogUtils.d(TAG + "upload" + f.getName() + "ok");
            sendByteCount = response.uploadLength;
        } catch (Throwable t) {
            // An exception is logged and returns false; the file stays
            // unless it was already deleted.
            LogUtils.log(t);
            sendByteCount = 0;
            // A null response also lands here, so no byte count is reported for it.
            return false;
        }
        mStrategy.onReportOneFileSuccess(sendByteCount, isMobile);
        return true;
    }


    /**
     * 找出某个文件夹中的最新名称
     */
    private static String findLatestFileName(File[] files) {
        // Only names that parse as positive longs count and other names are skipped; if none
        // qualify, null is returned. For example, names 12, abc and 40 give 40.
        long temp = 0;
        String fileName;
        for (File f : files) {
            try {
                fileName = f.getName();
                if (Long.parseLong(fileName) > temp) {
                    temp = Long.valueOf(f.getName());
                }
            } catch (NumberFormatException e) {
                //非数字命名的文件，跳过
            }
        }
        return temp == 0 ? null : String.valueOf(temp);
    }

    /**
     * 找出所有 不是最近写的文件   和  大小超过size的文件
     *
     * @param fileDir:文件夹对象
     * @return：符合条件的文件
     */
    private ArrayList<File> findFilesReachMaxLimitedOrNotLatest(File fileDir, long size) {
        if (fileDir == null) {
            return null;
        }

        ArrayList<File> candicateFiles = new ArrayList<File>();

        String recentFileName;
        File[] files = fileDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        recentFileName = findLatestFileName(files);
        if (recentFileName == null) {
            return null;
        }
        for (File f : files) {
            // Every file except the newest is a candidate, including non-numeric names; the newest
            // joins only if longer than size, so with size 51200 a 40000-byte newest file stays.
            if (!recentFileName.equals(f.getName()) || f.length() > size) {
                //候选文件为:不是最近写的文件,或大小超过size的文件
                candicateFiles.add(f);
            }
        }

        return candicateFiles;
    }

    @SuppressLint("MissingPermission")
    public static boolean isMobileDataConnAndNoWifi(Context context) {
        // An exception from the connectivity service is swallowed and treated like no network,
        // which reports false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ignore) {
        }
        if (info == null) {
            LogUtils.d("network info is null");
            return false;//未连上网络
        }

        // Wi-Fi wins even if mobile data is also up, since only the active network is examined.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        LogUtils.d("network info getSubtype: " + info.getSubtype());
        // getSubtype:表示当前连上数据网络类型
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return true;
            // Subtypes not listed count as mobile data only when the network type itself is
            // mobile.
            default:
                return info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }
}
