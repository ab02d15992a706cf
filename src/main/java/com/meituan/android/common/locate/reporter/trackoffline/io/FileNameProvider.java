/*
 * Builds the storage folder for a business under the app's private files directory, nested by
 * business name and then by the subdirectory name that StoreSubDirProvider gives.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

import android.content.Context;

import com.sankuai.meituan.location.collector.storage.StoreSubDirProvider;

import java.io.File;

/**
 * Common 方式本地存储文件夹
 */
class FileNameProvider {
    private static final String LOG_STORE_DIR = "locate_common_store";

    static File getStoreDir(Context context, String businessName){
        return new File(context.getFilesDir(),
                LOG_STORE_DIR + "/" + businessName
                        + "/" + StoreSubDirProvider.getInstance(context).getSubDirName() + "/");
    }
}
