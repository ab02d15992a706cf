/*
 * Constant groups used by the download classes. DownloadRequest.priority defaults to the lower
 * priority value. DownloadManager compares DownloadInfo.status with the status values, finishing
 * on 3 or 4 and counting only 1 and 2 toward the concurrency limit.
 */
package com.sankuai.xm.im.download2;

public class DownloadConst {

    /**
     * The real-time value is the larger number, 2 against 1.
     */
    public static class DownloadPriority {
        // 实时视频
        public static final int TYPE_REAL_TIME = 2;

        // 其他类型(一般指非实时视频)
        public static final int TYPE_OTHER = 1;
    }

    /**
     * 下载状态
     */
    public static class DownloadStatus {
        /**
         * 下载开始
         */
        public static final int STATUS_START = 1;

        /**
         * 下载中
         */
        public static final int STATUS_PROGRESS = 2;

        /**
         * 下载结束
         */
        public static final int STATUS_FINISHED = 3;

        /**
         * 下载被中断
         */
        public static final int STATUS_CANCEL_BY_APP = 4;

    }

    /**
     * Result codes start at 100, separate from the 1 to 4 status range.
     */
    public static class DownloadError {
        /**
         * 下载成功
         */
        public static final int DOWNLOAD_SUCCESS = 100;

        /**
         * 应用层主动的取消
         */
        public static final int DOWNLOAD_CANCEL_BY_APP = 101;

        /**
         * 违规数据
         */
        public static final int DOWNLOAD_HTTP_DATA_ERROR = 102;

        /**
         * 错误的DESC、目录文件
         */
        public static final int DOWNLOAD_DESC_FILE_ERROR = 103;

        /**
         * 未知错误
         */
        public static final int DOWNLOAD_UNKNOWN = 120;
    }
}
