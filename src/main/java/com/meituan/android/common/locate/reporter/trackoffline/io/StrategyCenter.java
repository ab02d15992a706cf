package com.meituan.android.common.locate.reporter.trackoffline.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.reporter.ConfigCenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When a business's stored records go up (StoreUploadConfigs): only when there is something
 * stored; every file at most once per UPLOAD_ALL_DATA_TIME_GAP_LIMIT, else only the old and
 * oversized ones; on mobile data (no Wi-Fi) at most MAX_MOBILE_TRAFFIC_UPLOAD_LIMIT bytes a day.
 * What was sent is kept in the location preferences, per business.
 */
class StrategyCenter {

    private final Context context;
    private final String businessName;
    private final StoreUploadConfigs configs;
    /** The batch that isNeedUploadAllFiles last allowed sends every file. */
    private volatile boolean uploadingAll;

    StrategyCenter(Context context, String businessName, StoreUploadConfigs configs) {
        this.context = context;
        this.businessName = businessName;
        this.configs = configs;
    }

    private SharedPreferences prefs() {
        return ConfigCenter.getConfigSharePreference(context);
    }

    /** Something is stored to send. */
    boolean isUploadFileCountPermit() {
        File[] files = FileNameProvider.getStoreDir(context, businessName).listFiles();
        return files != null && files.length > 0;
    }

    /** The last upload of every file is UPLOAD_ALL_DATA_TIME_GAP_LIMIT or longer ago. */
    boolean isNeedUploadAllFiles() {
        long last = prefs().getLong(businessName + "_last_upload_all", 0);
        uploadingAll = System.currentTimeMillis() - last >= configs.UPLOAD_ALL_DATA_TIME_GAP_LIMIT;
        return uploadingAll;
    }

    void onReportBatchFilesOK() {
        if (uploadingAll) {
            uploadingAll = false;
            prefs().edit().putLong(businessName + "_last_upload_all", System.currentTimeMillis()).apply();
        }
    }

    /** Today's mobile-data uploads are still under MAX_MOBILE_TRAFFIC_UPLOAD_LIMIT. */
    boolean isMobileDataRemainsOK() {
        return mobileBytesToday() < configs.MAX_MOBILE_TRAFFIC_UPLOAD_LIMIT;
    }

    void onReportOneFileSuccess(long sendByteCount, boolean isMobile) {
        if (!isMobile) {
            return;
        }
        prefs().edit()
                .putString(businessName + "_mobile_day", today())
                .putLong(businessName + "_mobile_bytes", mobileBytesToday() + sendByteCount)
                .apply();
    }

    private long mobileBytesToday() {
        SharedPreferences sp = prefs();
        if (!today().equals(sp.getString(businessName + "_mobile_day", null))) {
            return 0;
        }
        return sp.getLong(businessName + "_mobile_bytes", 0);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
