/*
 * Holds static final settings read by the other logging utilities, mostly through ConfigChecker,
 * so changing them means editing this class. ConfigChecker raises MAX_FILE_SIZE to 40K when lower
 * and divides it by NUM_FILES, which gives 200K per file with the current values. DBHelper sizes
 * its free-slot counter from MAX_LOG_RECORD and evicts one row per insert once the table holds
 * that many records. getUploadUrl picks one of the two addresses from a boolean argument, and
 * getOutputTargetList returns outputTargetList itself.
 */
package com.dianping.codelog.Utils;

import com.meituan.android.paladin.b;

/**
 * 生产和外放的CodeLog相关的配置地方
 */

public class LogConfig {

    static {
        b.a("f0c1ace4c81e0d5962555520e148a1a0");
    }

    /**
     * Tag Length
     * 日志的tag不能超过50个长度
     */
    protected static final int MAX_LENGTH_TAG = 50;

    /**
     * Single Log最大长度
     */
    protected static final int MAX_LENGTH_SINGLE_LOG = 10000;

    /**
     * 单个log文件最大值
     * 不能小于40K
     */
    protected static final long MAX_FILE_SIZE = 400 * 1024; // max file size 400K

    /**
     *  最多生成文件数量
     */
    protected static final int NUM_FILES = 2;

    /**
     * error的tag
     */
    protected static final String ERROR = "error";

    /**
     * nova的tag
     */
    protected static final String INFO = "normal";

    /**
     * DB最多存储的Record数量
     */
    protected static final int MAX_LOG_RECORD = 5000;


    /**
     * 开启支持聚合功能
     */
    protected static final boolean enableOnline = true;

    /**
     * 开启支持聚合功能 Upload
     */
    protected static final boolean enableUpload = true;

    /**
     * 开启fileAppender的进程安全监控和修复
     */
    protected static final boolean enableFileAppenderProtect = true;

    /**
     * 聚合地址
     */
    protected static final String API_APPLOG_ONLINE = "https://catdot.dianping.com/broker-service/applog";

    /**
     * beta环境
     */
    protected static final String API_APPLOG_BETA = "";

    /**
     * 支持的输出引擎
     *      输出到android传统通道
     *      输出到cat通道
     */
    protected static final int[] outputTargetList ={
            0,
            1,
    };

    /**
     * http body是否开启gzip压缩
     */
    protected static final boolean isGzipHttpBody = true;
}
