/*
 * Integer failure codes grouped by prefix: general and CIP, HTTP send and read, tunnel errors
 * after and before connecting, UTN, and WNS. Most are negative and clustered by family: -102 to
 * -106 for HTTP sending, -140 to -168 for tunnel, -181 to -189 for UTN and -250 to -258 for WNS.
 * This keeps them apart from ordinary HTTP status codes.
 */
package com.dianping.nvnetwork;

import com.meituan.android.paladin.b;

public class ErrorCode {
    static {
        b.a("a77a3596c62edaae1efa9e2878da309a");
    }

    public static final int CODE_ERROR_INNER = -170;
    public static final int CODE_CANCEL_STATUS = -171;

    /**
     * Unlike its neighbours, this value is positive (599). Code that treats only negative values
     * as errors will not catch it.
     */
    public static final int CODE_CIP_CANCEL = 599;
    public static final int CODE_CIP_TIMEOUT = -172;


    public static final int CODE_ERROR_REFUSE = -389;
    public static final int CODE_ERROR_CONTENT_LENGTH_OVERFLOW = -173;

    public static final int HTTP_CODE_CANNOT_SEND_REQUEST = -102;
    public static final int HTTP_CODE_SENDING_REQUEST_CONNECTION_TIMEOUT = -103;
    public static final int HTTP_CODE_SENDING_REQUEST_SOCKET_TIMEOUT = -104;
    public static final int HTTP_CODE_SENDING_REQUEST = -105;
    public static final int HTTP_CODE_READ_STREAM = -106;
    /**
     * At -304, this sits outside the -102 to -106 range of the other HTTP codes.
     */
    public static final int HTTP_CODE_CANCEL = -304;

    // 连接建立成功后的标识错误码
    public static final int TUNNEL_CODE_ERROR_B2EXPIRED = -140;       //B2失效
    /**
     * Values here are not in source order (-142 is listed before -141), so look them up by name.
     */
    public static final int TUNNEL_CODE_ERROR_B2NOEXIST = -142;       //B2不存在
    public static final int TUNNEL_CODE_ERROR_TIDNOEXIST = -141;      //TID不存在
    public static final int TUNNEL_CODE_ERROR_TIMEOUT = -143;         //超时
    public static final int TUNNEL_CODE_ERROR_EXCEPTION = -144;       //服务器异常
    public static final int TUNNEL_CODE_ERROR_CREATEKEY = -145;       //创建KEY失败
    public static final int TUNNEL_CODE_NO_SECURE = -146;             //无安全校验
    public static final int TUNNEL_CODE_ERROR_SIGNKEY = -147;         //交换KEY校验失败
    public static final int TUNNEL_CODE_ERROR_DECODING = -148;        //解密数据失败
    public static final int TUNNEL_CODE_BREAK = -152;                 //连接已被强制关闭
    //连接正常断开或者一直都未连接上
    public static final int TUNNEL_CODE_EXIT = -150;                 //连接已正常主动关闭或断开

    /**
     * Shares -150 with TUNNEL_CODE_EXIT, so a received -150 cannot tell a normal close from a
     * connection that never came up. A switch using both names will not compile, because its two
     * case labels would be equal.
     */
    public static final int TUNNEL_CODE_NO_CONNECTED = -150;          //一直都未连上
    public static final int TUNNEL_CODE_TIMEOUT = -151;               //连接超时

    public static final int TUNNEL_CODE_SEND_FAIL = -154;             //发送失败
    public static final int TUNNEL_CODE_SEND_FULL = -155;             //发送数据过大
    public static final int TUNNEL_CODE_READ_FAIL = -156;             //读取数据失败
    public static final int TUNNEL_CODE_WAIT_TIME = -157;             //等待回包超时
    public static final int TUNNEL_CODE_PING_TIMEOUT = -158;          //心跳超时
    public static final int TUNNEL_CODE_SERVER_ERROR = -160;          //服务器状态异常
    public static final int TUNNEL_CODE_SERVER_SEND_ERROR = -162;     //数据发送异常
    public static final int TUNNEL_CODE_SERVER_FULL = -167;           //服务器连接满
    public static final int TUNNEL_CODE_SERVER_NOT_SUPPORTED = -168;  //服务器不支持

    public static final int UTN_CODE_TUNNEL_NOT_AVAILABLE = -181;
    public static final int UTN_CODE_MALFORMED_RESPONSE = -182;
    public static final int UTN_CODE_TIMEOUT_SEND = -185;
    public static final int UTN_CODE_TIMEOUT_RECV = -186;
    public static final int UTN_CODE_TIMEOUT_SERVER = -188;
    public static final int UTN_CODE_UNKNOWN = -189;

    /**
     * WNS codes cover -250 to -258 but are listed out of order.
     */
    public static final int WNS_CODE_NOT_INIT_OR_START = -258;
    public static final int WNS_CODE_STATUS_CODE_ERROR = -257;
    public static final int WNS_CODE_RESULT_CMD_INVALID = -255;
    public static final int WNS_CODE_RESULT_NO_CMD = -256;
    public static final int WNS_CODE_RESULT_SDK_VERIFY_FAIL = -254;
    public static final int WNS_CODE_RESULT_APP_DECODER_FAIL = -253;
    public static final int WNS_CODE_RESULT_APP_SHUNDOWN = -252;
    public static final int WNS_CODE_RESULT_APP_TIMEOUT = -251;
    public static final int WNS_CODE_RESULT_NO_APP_ROUTE = -250;
}
