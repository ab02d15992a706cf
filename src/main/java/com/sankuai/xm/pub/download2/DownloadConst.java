/*
 * Groups the integer constants used for downloads: result codes, the status values stored in
 * DownloadInfo.status, and the request priorities.
 */
package com.sankuai.xm.pub.download2;

public class DownloadConst {
    public static class DownloadError {
        public static final int DOWNLOAD_SUCCESS = 100;             //下载成功
        public static final int DOWNLOAD_CANCEL_BY_APP = 101;       //APP取消下载
        public static final int DOWNLOAD_HTTP_DATA_ERROR= 102;      //http接口返回数据错误
        public static final int DOWNLOAD_DESC_FILE_ERROR = 103;     //解析文件描述符错误
        public static final int DOWNLOAD_UNKNOWN = 120;             //未知错误
    }

    /**
     * DownloadManager treats 3 and 4 as terminal: reaching either fires the finish callback and
     * removes the URL. Only entries in status 2 count toward the concurrent limit.
     */
    public static class DownloadStatus {
        public static final int STATUS_START = 1;                   //开始下载
        public static final int STATUS_PROGRESS = 2;                //正在下载中
        public static final int STATUS_FINISHED = 3;                //下载完成
        public static final int STATUS_CANCEL_BY_APP = 4;           //APP取消下载
    }

    /**
     * TYPE_OTHER is the default priority of a new DownloadRequest.
     */
    public static class DownloadPriority {
        public static final int TYPE_OTHER = 1;                     //一般消息
        public static final int TYPE_REAL_TIME = 2;                 //实时消息
    }
}
