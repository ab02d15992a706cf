/*
 * Groups related constants into inner classes: stored preference keys, message category, error
 * numbers, sync read type, message status, audio codec, image type and size, direction, and file
 * status. These inner classes are not static, but their fields are static compile-time constants,
 * so code reads them as PubConst.X.Y without any instance.
 */
package com.sankuai.xm.pub;

public class PubConst {
    /**
     * Changing one of these strings leaves values saved under the old key unread.
     */
    public class ConstKey {
        // 对应的tag，sp的键值

        // 服务号查询SyncReadTime
        public static final String SYNC_READ_STAMP = "pub_sync_read_stamp";
        public static final String PUB_MENU_VERSION = "pub_menu_version";
        public static final String PUB_MENU_QUERY_STAMP = "pub_menu_query_stamp";
        public static final String SUBSCRIBE_LIST_VERSION = "subscribe_list_version";
        public static final String PUB_CHATLIST_VERSION = "pub_chatlist_version";
        public static final String SYS_PUB_LIST_VERSION = "sys_pub_list_version";
    }

    /**
     * Category values start at 1, so a field still holding the default 0 matches no category.
     */
    public class PubMsgCategory {
        // kf:消息由客服发出
        public static final int KF = 1;
        // pub:消息由公共号发出
        public static final int PUB = 2;
        // push:消息由push发出
        public static final int BC = 3;

        public static final int BCNotify = 4;
    }


    /**
     * <p>
     * 错误码信息
     */
    public class ErroNo {
        /**
         * 0 means success; 1 to 17 are contiguous specific failures.
         */
        public static final int ERR_OK = 0;
        public static final int ERR_TEXT_EMPTY = 1;
        public static final int ERR_TEXT_TOO_LONG = 2;
        public static final int ERR_LOCAL_FILE_NOT_EXISTS = 3;
        public static final int ERR_SEND_TOO_FREQUENTLY = 4;
        public static final int ERR_FILE_TOO_LARGE = 5;
        public static final int ERR_FILE_FORMAT = 6;
        public static final int ERR_NOT_LOGIN = 7;
        public static final int ERR_NO_LOCAL_DATA = 8;
        public static final int ERR_DB_NOT_READY = 9;
        public static final int ERR_UNSUPPORT_MSG_TYPE = 10;
        public static final int ERR_FAIL = 11;
        public static final int ERR_FILE_TOO_SMALL = 12;
        public static final int ERR_UID_ZERO = 13;
        public static final int ERR_LOCAL_FILE_PATH_IS_NULL = 14;
        public static final int ERR_DURATION_TOO_LONG = 15;
        public static final int ERR_DURATION_TOO_SHORT = 16;
        public static final int ERR_NO_PERMISSION = 17;

        /**
         * Catch-all code placed well above the specific ones, leaving room for new numbers in
         * between.
         */
        public static final int ERR_UNKNOW = 100;
    }

    /**
     * Here PUB is 1 and KF is 2, the reverse of PubMsgCategory where KF is 1 and PUB is 2, so the
     * two sets must not be mixed.
     */
    public class PubSyncReadType {
        public static final byte PUB = 1;
        public static final byte KF  = 2;
    }

    /**
     * <p>
     * 消息的状态定义
     */
    public class MsgStatus {
        /**
         * Status values are spaced with gaps, and SEND_FORBIDDEN sits at 1000 outside that
         * sequence, so code must match exact values and not count through them.
         */
        public static final int PUB_MSG_STATUS_UNKNOWN  = 0;
        public static final int PUB_MSG_STATUS_DRAFT    = 1;
        public static final int PUB_MSG_STATUS_SENDING  = 3;
        public static final int PUB_MSG_STATUS_SENDFAIL = 4;
        public static final int PUB_MSG_STATUS_SENDED   = 5;
        public static final int PUB_MSG_STATUS_RECEIVED = 7;
        public static final int PUB_MSG_STATUS_READ     = 9;
        public static final int PUB_MSG_STATUS_PLAYED   = 11;
        public static final int PUB_MSG_STATUS_DELETE   = 13;
        public static final int PUB_MSG_STATUS_SEND_FORBIDDEN   = 1000;
    }

    /**
     * <p>
     * 音频码类型
     */
    public class AudioCodec {
        /**
         * Short codec ids starting at 1, so a default 0 means the codec is unset.
         */
        public static final short ARM  = 1;
        public static final short MP3  = 2;
        public static final short SILK = 3; //语音编码
    }

    /**
     * <p>
     * 表示图片的类型
     */
    public class ImageType {
        /**
         * Format ids start at 1; 0 matches no format.
         */
        public static final short PNG = 1;
        public static final short JPG = 2;
        public static final short BMP = 3;
        public static final short GIF = 4;
    }

    /**
     * <p>
     * 表示图片的尺寸类型
     */
    public class ImageSizeType {
        /**
         * Size variants run from the smallest (1) to the original (3).
         */
        public static final short THUMBNAIL = 1;
        public static final short NORMAL    = 2;
        public static final short ORIGINAL  = 3;
    }

    /**
     * <p>
     * 表示聊天消息的方向
     */
    public class Direction {
        /**
         * OUT is 0, so an int field that was never set reads as an outgoing message.
         */
        public static final int OUT = 0;    //发送消息
        public static final int IN  = 1;    //接收消息
    }
    
    /**
     * Upload states use 0 to 4 and download states use 11 to 15, so the value alone shows which
     * direction of transfer it belongs to.
     */
    public class FileStatus {
        // 刚插入数据且暂未上传
        public static final int STATUS_DEFAULT         = 0;
        // 待上传
        public static final int STATUS_UPLOAD          = 1;
        // 正在上传
        public static final int STATUS_UPLOADING       = 2;
        // 上传失败
        public static final int STATUS_UPLOAD_FAIL     = 3;
        // 上传成功
        public static final int STATUS_UPLOAD_SUCCESS  = 4;

        // 待下载
        public static final int STATUS_DOWNLOAD         = 11;
        // 正在下载
        public static final int STATUS_DOWNLOADING      = 12;
        // 下载失败
        public static final int STATUS_DOWNLOAD_FAIL    = 13;
        // 下载成功
        public static final int STATUS_DOWNLOAD_SUCCESS = 14;
        // 已取消下载
        public static final int STATUS_DOWNLOAD_CANCEL  = 15;
    }

}
