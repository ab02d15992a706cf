/*
 * Shared constants for the downloader: a header name, the result codes a download task reports,
 * and the HTTP status codes and header names the network layer checks.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.b;

/**
 * Description : 静态常量
 */

public class Constant {

    public static final String STARMAN_DOWNLOAD_TYPE = "Starman-Download-Type";

    static {
        b.a("4c44b525bfd03455866c94bf8eb55337");
    }

    /**
     * 下载任务的返回码结果说明
     */
    public static class DownloadTaskStatusCode {

        /**
         * Success reuses the HTTP 200 value, while every failure code is negative from -10000
         * down, so a result can never be mistaken for an HTTP status.
         */
        public static final int SUCCESS = 200;
        public static final int MUST_WIFI_FAIL = -10000;
        public static final int USER_CANCEL_FAIL = -10001;
        public static final int TASK_TIMEOUT_FAIl = -10002;
        public static final int NET_REQUEST_FAIL = -10003;
        public static final int RE_DOWNLOAD_CANCEL_FAIL = -10004;
        public static final int CERT_PATH_INVALID_FAIL = -10005;
        public static final int REQUEST_SOCKET_TIMEOUT_FAIL = -10006;
        public static final int REQUEST_NETWORK_UNKNOWN_FAIL = -10007;
        public static final int FILE_RANGE_ERROR = -10008;
        public static final int DUPLICATE_REQUEST_FAIL = -10009;
        public static final int FILE_INFO_SAVE_FAIL = -10010;
        public static final int FILE_STREAM_WRITE_FAIL = -10011;
    }

    /**
     * 网络状态码与请求头
     */
    public static class Network {
        /**
         * Used by DownloadResponseConnected only through its hundreds digit, so it stands for the
         * whole 2xx class.
         */
        public static final int NETWORK_STATUS = 200;
        public static final int TEMPORARY_REDIRECT = 302;
        public static final int PERMANENT_REDIRECT = 301;
        /**
         * A resumed download must answer with this code and the Content-Range header.
         */
        public static final int BREAK_STATUS = 206;
        public static final String BREAK_HEADER = "Content-Range";
        public static final String CONTENT_LENGTH_HEADER = "Content-Length";
        public static final String IF_MATCH_HEADER = "If-Match";
        public static final String REDIRECT_URL_HEADER = "Location";
        public static final String RANGE_KEY_HEADER = "Range";
        /**
         * Prefix of a Range header value; in HTTP the offset follows it, for example bytes=1024-
         * to resume from byte 1024.
         */
        public static final String BYTE_KEY_HEADER = "bytes=";
        public static final String LAST_MODIFYED_HEADER = "Last-Modified";
        public static final String EXPIRES_HEADER = "Expires";
        /**
         * Header lookups through Utiltool use Map.get, which matches keys exactly, so the case of
         * these names matters.
         */
        public static final String ETAG_HEADER = "etag";

    }
}
