/*
 * Groups the numeric codes used across the UI layer into nested classes: message direction, audio
 * codecs, chat validity, group-info update flags, message and file status, image sizes, error
 * numbers, message types and categories, permission request codes and user types. The nested
 * classes are inner rather than static, but they hold only compile-time constants, so code reads
 * them as UIConst.MsgStatus.IM_MSG_STATUS_READ without any instance.
 */
package com.sankuai.xm.ui.adapter;

/**
 * UI层常量
 */
public class UIConst {

    public class Direction {
        public static final int OUT = 0;  //发送
        public static final int IN = 1;   //接收
    }

    public class AudioCodec {
        public static final short ARM = 1;
        public static final short MP3 = 2;
        public static final short SILK = 3;
    }

    /**
     * Point-to-point and public-account chats share 1 for valid but differ for invalid (3 versus
     * 0), so a status must be checked against the class that matches the chat kind.
     */
    public class ChatValidStatus{
    	//点对点聊天状态
    	public static final short VALID_STATUS = 1;
    	public static final short INVALID_STATUS = 3;
    }
    
    public class PubChatValidStatus{
    	//公共账号聊天状态
    	public static final short VALID_STATUS = 1;
    	public static final short INVALID_STATUS = 0;
    }
    
    // 更新群信息标志位: 1 群名称 2 群头像 4 群信息
    public class GInfoSetFlag {
        /**
         * The flags are distinct bits (1, 2, 4) and can be OR-ed together; for example, name plus
         * avatar gives 3.
         */
        public static final int UPDATE_FLAG_NAME = 1;
        public static final int UPDATE_FLAG_AVATAR = 1<<1;
        public static final int UPDATE_FLAG_INFO = 1<<2;
    }
    
    /**
     * The values are not contiguous: the ordinary states use odd numbers from 1 to 13, with 0 for
     * unknown, and IM_MSG_STATUS_SEND_FAIL_BEGIN (900) and IM_MSG_STATUS_SEND_FORBIDDEN (1000) sit
     * far above them.
     */
    public class MsgStatus {
        public static final int IM_MSG_STATUS_UNKNOWN = 0;       //未知
        public static final int IM_MSG_STATUS_DRAFT = 1;         //草稿
        public static final int IM_MSG_STATUS_SENDING = 3;       //发送中
        public static final int IM_MSG_STATUS_SENDFAIL = 4;      //发送失败
        public static final int IM_MSG_STATUS_SENDED = 5;        //发送成功
        public static final int IM_MSG_STATUS_RECEIVED = 7;      //已到达
        public static final int IM_MSG_STATUS_READ = 9;          //已读
        public static final int IM_MSG_STATUS_PLAYED = 11;       //已播放
        public static final int IM_MSG_STATUS_DELETE = 13;       //已删除
        public static final int IM_MSG_STATUS_SEND_FAIL_BEGIN = 900;
        public static final int IM_MSG_STATUS_SEND_FORBIDDEN = 1000; //消息被禁发
    }

    /**
     * Upload states use 1 to 4 and download states use 11 to 15, so any non-default value shows
     * its direction by whether it is below 10.
     */
    public class FileStatus {
        public static final int STATUS_DEFAULT = 0;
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
     * The three image size levels run from 1 (thumbnail) to 3 (original).
     */
    public class ImageSizeType {
        public static final short THUMBNAIL = 1;
        public static final short NORMAL = 2;
        public static final short ORIGINAL = 3;
    }

    /**
     * The numbering jumps from ERR_FAIL (11) to ERR_NO_PERMISSION (17), and ERR_UNKNOW is 100.
     */
    public class ErroNo {
        public static final int ERR_OK = 0;
        public static final int ERR_TEXT_EMPTY = 1;   // 文本内容为空
        public static final int ERR_TEXT_TOO_LONG = 2; // 文本过长
        public static final int ERR_LOCAL_FILE_NOT_EXISTS = 3;//文件不存在
        public static final int ERR_SEND_TOO_FREQUENTLY = 4;//发送太频繁
        public static final int ERR_FILE_TOO_LARGE = 5;//文件太大
        public static final int ERR_FILE_FORMAT = 6;   // 格式错误
        public static final int ERR_NOT_LOGIN = 7;     // 尚未登录
        public static final int ERR_NO_LOCAL_DATA = 8; //没有本地信息
        public static final int ERR_DB_NOT_READY = 9;  //DB不存在
        public static final int ERR_UNSUPPORT_MSG_TYPE = 10;  //消息类型im层不支持
        public static final int ERR_FAIL = 11;  // 服务未启动或异常
        public static final int ERR_NO_PERMISSION = 17; //无权限
        public static final int ERR_UNKNOW = 100;
    }

    //IM消息状态
    public class IMMsgStatus {
        public static final int ALL = 0;
        public static final int UNACK = 1;
    }

    /**
     * Each permission gets its own request code, so the permission result callback can tell which
     * request it is answering.
     */
    public class PermissionCode {
        public static final int REQUEST_CODE_VIDEO_PERMISSION = 100;
        public static final int REQUEST_CODE_CAMERA_PERMISSION = 101;
        public static final int REQUEST_CODE_AUDIO_PERMISSION = 102;
        public static final int REQUEST_CODE_CALENDAR_PERMISSION = 103;
        public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 104;
    }

    /**
     * Values 1 to 12 match UIMessage.MsgType, which also defines 13 for custom and 100 for
     * unknown.
     */
    public class IMMsgType {
        public static final int IM_MSG_TYPE_TEXT = 1;       //文本
        public static final int IM_MSG_TYPE_AUDIO = 2;      //语音
        public static final int IM_MSG_TYPE_VIDEO = 3;      //视频
        public static final int IM_MSG_TYPE_IMAGE = 4;      //图片
        public static final int IM_MSG_TYPE_CALENDAR = 5;   //日程
        public static final int IM_MSG_TYPE_LINK = 6;       //http
        public static final int IM_MSG_TYPE_MULTI_LINK = 7;  //http
        public static final int IM_MSG_TYPE_FILE = 8;      //文件传输
        public static final int IM_MSG_TYPE_GPS = 9;      //GPS
        public static final int IM_MSG_TYPE_VCARD = 10;    //名片
        public static final int IM_MSG_TYPE_EMOTION = 11; //贴图
        public static final int IM_MSG_TYPE_EVENT = 12;   //事件
    }

    public class MsgCategory {
        public static final int PERSONAL = 1; //单聊
        public static final int GROUP = 2;    //群聊
    }

    /**
     * The two user type codes are 1 and 2, stored as shorts.
     */
    public class UserType {
        public static final short MEITUAN = 1;
        public static final short DIANPING = 2;
    }

}
