/*
 * Short result codes carried in protocol replies; callers compare a reply's code against these
 * constants with ==. The values are not contiguous, and they are not declared in numeric order.
 * Server results run from 0 to 28. Codes 100 to 102 are produced by the client itself for local
 * network conditions, and 99 means the same on client and server. 200 and 404 reuse HTTP status
 * numbers. 992 to 1003 hold permission and file errors. Because the ranges interleave (27 and 28
 * are declared after the 100s), any new code has to be checked against every existing value, and
 * it must fit in a signed short (at most 32767).
 */
package com.sankuai.xm.protobase;

/**
 * Holds only constants and is never instantiated by the code shown; every field is a compile-time
 * constant, so its value is copied into calling code.
 */
public class ProtoRes {
    // 成功
    public static final short RES_SUCCESS               = ( short )0;
    // 失败
    public static final short RES_FAIL                  = ( short )1;
    // 过载
    public static final short RES_OVERLOAD              = ( short )2;
    // 无效isp
    public static final short RES_INVAID_ISP            = ( short )3;
    // 找不到群组
    public static final short RES_NO_GROUP              = ( short )4;
    // 找不到session
    public static final short RES_NO_SESSION            = ( short )5;
    // 找不到用户
    public static final short RES_NO_USER               = ( short )6;
    // 认证错误
    public static final short RES_INVALID_PASSWORD      = ( short )7;
    // daemon 连接数超过上限
    public static final short RES_SESSION_OVERFLOW      = ( short )8;
    // 繁忙
    public static final short RES_BUSY                  = ( short )9;
    // 拒绝发送
    public static final short RES_REJECT                = ( short )10;
    // 无效的流
    public static final short RES_INVALID_STREAM        = ( short )11;
    // 流已经存在
    public static final short RES_STREAM_EXIST          = ( short )12;
    // 资源已经存在
    public static final short RES_EXISTS                = ( short )13;
    // 服务器状态不对,无法执行此操作
    public static final short RES_SERVER_NOT_READY      = ( short )14;
    // 没有uid
    public static final short RES_NO_UID                = ( short )15;
    // 重复的请求
    public static final short RES_DUPLICATION           = ( short )16;
    // 非法参数
    public static final short RES_INVALID_PARAMS        = ( short )17;
    // 非法验证码
    public static final short RES_INVALID_CODE          = ( short )18;
    // 非法cookie
    public static final short RES_INVALID_COOKIE        = ( short )19;
    // 过期的cookie
    public static final short RES_EXPIRE_COOKIE         = ( short )20;
    // 没有passport
    public static final short RES_NO_PASSPORT           = ( short )21;
    // 没有password
    public static final short RES_NO_PASSWORD           = ( short )22;
    // 没有device
    public static final short RES_NO_DEVICE_ID          = ( short )23;
    // 没有cookie
    public static final short RES_NO_COOKIE             = ( short )24;
    // 登录超时
    public static final short RES_AUTH_TIMEOUT          = ( short )25;
    // 离线消息同步失败
    public static final short RES_ONLINE_SYNC_TIMEOUT   = ( short )26;


    // 网络断开,在客户端定义的返回码
    public static final short RES_NET_BROKEN            = ( short ) 100;
    // 无响应,在客户端定义的返回码
    public static final short RES_NO_RESPONSE           = ( short ) 101;
    // 取消中，在客户端定义的返回码
    public static final short RES_CANCELING             = ( short ) 102;    

    // 未加密
    public static final short RES_NOT_ENCRYPTED         = ( short )27;
    // sql语法错误  客户端和服务端的返回码都是一样的
    public static final short RES_SQL_ERROR             = ( short )99;   
    
    //文件转换失败
    public static final short RES_FILE_ERROR = (short) 1001;
    /**
     * Sits next to RES_FILE_ERROR (1001) in the file-handling block.
     */
    public static final short RES_FILE_TOO_BIG = (short) 1002;
    /**
     * Last code of the file block, which covers 1001 to 1003.
     */
    public static final short RES_FILE_NOT_SUPPORT = (short) 1003;

    //存储session信息的错误
    public static final short RES_SAVE_SESSION_FAILED = 28;
    
    // 无权限
    public static final short RES_FORBIDDEN = (short) 1000;
    /**
     * Codes from here down to RES_FORBIDDEN_RECEIPT count downward from 999 to 992. This keeps the
     * block directly below RES_FORBIDDEN (1000) and apart from the file codes that start at 1001.
     */
    public static final short RES_FORBIDDEN_FROM = (short) 999;
    public static final short RES_FORBIDDEN_TO = (short) 998;
    public static final short RES_FORBIDDEN_BLACK = (short) 997;
    /**
     * Shares the descending 99x block even though it is not named FORBIDDEN, so its value must not
     * be reused by another refusal code.
     */
    public static final short RES_IM_SPEED_LIMIT = (short) 996;
    public static final short RES_FORBIDDEN_BUDDY = (short) 995;
    public static final short RES_FORBIDDEN_COMPANY = (short) 994;
    /**
     * Also part of the descending block; 992 is the lowest value currently taken in it.
     */
    public static final short RES_IM_CANCEL_TIMEOUT = (short) 993;
    public static final short RES_FORBIDDEN_RECEIPT = (short) 992;

    //查找失败
    public static final short RES_NOT_FOUND = (short) 404;
    //http 成功
    public static final short RES_HTTP_SUCCESS = (short) 200;
}
