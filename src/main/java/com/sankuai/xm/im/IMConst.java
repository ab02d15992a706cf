/*
 * Collects the constants used across the IM code into nested classes by topic. The topics are
 * string keys, image and size types, group-info set flags, group notice types, audio codecs, file
 * and message statuses, direction, category, error numbers and offline-pull reasons. Every value
 * is a compile-time constant, so it is copied into the code that uses it. Changing one means
 * rebuilding that code.
 */
package com.sankuai.xm.im;

public class IMConst {
    /**
     * Names as they appear must be used exactly, since these strings are matched as written.
     */
    public class ConstKey {
        public static final String CHATLIST_VERSION = "chatlist_version";
        public static final String SYNC_READ_STAMP = "sync_read_stamp";
        public static final String OFFLINE_CHECK_STATUS_KEY = "IM-OFFLINE-CHECK-LOSS";
        public static final String GRP_OFFLINE_CHECK_STATUS_KEY = "IM-GRP-OFFLINE-CHECK-LOSS";

        public static final String GINFO_VERSION = "ginfo_version";
        public static final String GJTS = "grp_jts";
        public static final String GLIST_VERSION = "glist_version";
        public static final String GMLIST_VERSION = "gmlist_version";
        public static final String GPERMIT_VERSION = "gpermit_version";
    }

    /**
     * Numbering starts at 1, so 0 matches no image type.
     */
    public class ImageType {
        public static final short PNG = 1;
        public static final short JPG = 2;
        public static final short BMP = 3;
        public static final short GIF = 4;
    }

    /**
     * Ordered from smallest to largest image: thumbnail 1, normal 2, original 3.
     */
    public class ImageSizeType {
        public static final short THUMBNAIL = 1;
        public static final short NORMAL	= 2;
        public static final short ORIGINAL	= 3;
    }

    /**
     * Single bits, so name plus info is 5. The bit order differs from GInfoItem's UPDATE_FLAG
     * values, where info is 2 and avatar is 4, so the two flag sets must not be mixed.
     */
    public class GInfoSetFlag {
        public static final int UPDATE_FLAG_NAME=1;
        public static final int UPDATE_FLAG_AVATAR=2;
        public static final int UPDATE_FLAG_INFO=4;
    }

    /**
     * Notice types run from 1 to 6, with no 0.
     */
    public class GrpNoticeType {
        public static final int GIM_GINFO_UPDATE  = 1;
        public static final int GIM_GROUP_GEN 	= 2;
        public static final int GIM_GROUP_DEL	= 3;
        public static final int GIM_MEMBER_ADD 	= 4;
        public static final int GIM_MEMBER_REMOVE = 5;
        public static final int GIM_MEMBER_ROLE	= 6;
    }

    /**
     * Codec numbers start at 1, so a field left at 0 matches no codec.
     */
    public class AudioCodec {
        public static final short ARM = 1;
        public static final short MP3 = 2;
        public static final short SILK = 3;
    }

    /**
     * Upload states are 0 to 4 and download states 11 to 15, so the range tells the direction. For
     * example, 13 is a failed download.
     */
    public class FileStatus {
        public static final int STATUS_DEFAULT  = 0;
        public static final int STATUS_UPLOAD = 1;
        public static final int STATUS_UPLOADING = 2;
        public static final int STATUS_UPLOAD_FAIL = 3;
        public static final int STATUS_UPLOAD_SUCCESS = 4;

        public static final int STATUS_DOWNLOAD = 11;
        public static final int STATUS_DOWNLOADING = 12;
        public static final int STATUS_DOWNLOAD_FAIL = 13;
        public static final int STATUS_DOWNLOAD_SUCCESS = 14;
        public static final int STATUS_DOWNLOAD_CANCEL = 15;

    }

    /**
     * Send states use 0 to 5 plus 900 and 1000, receive states are the odd values 7 to 13, and
     * cancel states are 14 to 16. The groups do not overlap.
     */
    public class MsgStatus {
        // send
        public static final int IM_MSG_STATUS_UNKNOWN	= 0;
        public static final int IM_MSG_STATUS_DRAFT		= 1;
        public static final int IM_MSG_STATUS_SENDING	= 3;
        public static final int IM_MSG_STATUS_SENDFAIL	= 4;
        public static final int IM_MSG_STATUS_SENDED	= 5;
        public static final int IM_MSG_STATUS_SEND_FAIL_BEGIN	= 900;
        public static final int IM_MSG_STATUS_SEND_FORBIDDEN = 1000;

        // receive
        public static final int IM_MSG_STATUS_RECEIVED	= 7;
        public static final int IM_MSG_STATUS_READ		= 9;
        public static final int IM_MSG_STATUS_PLAYED	= 11;
        public static final int IM_MSG_STATUS_DELETE	= 13;

        public static final int IM_MSG_STATUS_CANCELING	    = 14;
        public static final int IM_MSG_STATUS_CANCEL_SUCCESS = 15;
        public static final int IM_MSG_STATUS_CANCEL_FAILED  = 16;
    }

    /**
     * 0 is outgoing and 1 is incoming.
     */
    public class Direction {
        public static final int OUT             = 0x0;
        public static final int IN              = 0x1;
    }

    public class IMMsgStatus {
        public static final int ALL  = 0;
        public static final int UNACK  = 1;
    }

    /**
     * Personal chat is 1 and group chat is 2.
     */
    public class MsgCategory {
        public static final int PERSONAL  = 1;
        public static final int GROUP     = 2;
    }

    /**
     * ERR_OK is 0, the specific errors run from 1 to 17, and ERR_UNKNOW stands apart at 100.
     */
    public class ErroNo {
        public static final int ERR_OK                          = 0;
        public static final int ERR_TEXT_EMPTY                  = 1;
        public static final int ERR_TEXT_TOO_LONG               = 2;
        public static final int ERR_LOCAL_FILE_NOT_EXISTS       = 3;
        public static final int ERR_SEND_TOO_FREQUENTLY         = 4;
        public static final int ERR_FILE_TOO_LARGE              = 5;
        public static final int ERR_FILE_FORMAT                 = 6;
        public static final int ERR_NOT_LOGIN                   = 7;
        public static final int ERR_NO_LOCAL_DATA               = 8;
        public static final int ERR_DB_NOT_READY                = 9;
        public static final int ERR_UNSUPPORT_MSG_TYPE          = 10;
        public static final int ERR_FAIL                        = 11;
        public static final int ERR_FILE_TOO_SMALL              = 12;
        public static final int ERR_UID_ZERO                    = 13;
        public static final int ERR_LOCAL_FILE_PATH_IS_NULL     = 14;
        public static final int ERR_DURATION_TOO_LONG           = 15;
        public static final int ERR_DURATION_TOO_SHORT          = 16;
        public static final int ERR_NO_PERMISSION               = 17;
        public static final int ERR_UNKNOW                      = 100;
    }

    /**
     * 0 means pulling on login and 1 means pulling after a loss.
     */
    public class PullOfflineReason {
        public static final int LOGIN = 0;
        public static final int LOST = 1;
    }

}
