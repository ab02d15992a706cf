/*
 * Shared constants for the trace database layer: batch and retention limits for stored records,
 * the preferences file name with its keys, and thread-selection options.
 */
package com.meituan.android.common.holmes.db;

public interface DBConstant {

    /**
     * 线程dispatch到数据库的数量
     */
    int DISPATCH_SIZE = 6000;

    /**
     * 数据库保留的最大数量
     */
    int DATABASES_MAX_SIZE = 300000;
    /**
     * 单次读取数据库和第三方存储的最大数目
     */

    int STORE_SIZE = 600;
    /**
     * Name of the SharedPreferences file that holds the HOLMES_KEY_* entries below.
     */
    String HOLMES_SP_FILE_NAME = "mtplatform_holmes";
    //存储上次app升级的扫描结果
    String HOLMES_KEY_APK_HASH = "apkHash";
    //存储异常点
    String HOLMES_KEY_BLACK_LIST = "methodNumbers";
    //存储异常开始时间
    String HOLMES_KEY_EXCEPTION_START = "exceptionStart";
    //存储异常出现次数
    String HOLMES_KEY_EXCEPTION_COUNT = "exceptionCount";
    String HOLMES_KEY_MEMORY_DUMP_ID = "memory_dump_id";
    String HOLMES_KEY_MEMORY_DUMP_ENABLE = "memory_dump_enable";
    String HOLMES_KEY_DB_CURSOR = "dbUpdateCursor";

    // options
    int THREAD_ALL = 0;
    int THREAD_MAIN = 1;
    int THREAD_CURRENT = 2;
}
