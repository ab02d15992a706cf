/*
 * Maps any throwable from a request into a BizApiException that carries an error code and a
 * user-facing message. handleException tests the throwable's type in a fixed order: HTTP status
 * errors, ServerException, JSON or parse errors, connection-level socket errors, timeouts, TLS
 * handshake failures, and a catch-all. A ServerException keeps its own error code and message.
 * Every other branch wraps the original throwable with one of the ErrorCode constants and a string
 * resource.
 */
package com.meituan.epassport.network.errorhanding;

import com.dianping.dppos.R;
import com.google.gson.JsonParseException;
import com.meituan.android.paladin.b;
import com.meituan.epassport.utils.StringUtils;
import com.sankuai.meituan.retrofit2.exception.HttpException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

public class BizExceptionHandler {

    /**
     * These HTTP status values only serve as switch labels in handleException, and each of them
     * leads to the same message as an unlisted status.
     */
    public static final int FORBIDDEN = 403;

    public static final int UNAUTHORIZED = 401;
    public static final int NOT_FOUND = 404;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int BAD_GATEWAY = 502;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int GATEWAY_TIMEOUT = 504;

    static {
        b.a("01577e6c46cf8d651bbaa7e5eeae7546");
    }

    public static BizApiException handleException(Throwable e) {
        BizApiException bizApiException;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            bizApiException = new BizApiException(e, ErrorCode.HTTP_ERROR);
            int code = httpException.code();
            // Every listed status falls through to default, so 401 and 503 alike get the
            // service-error-retry message; the status itself is not stored, and the result always
            // carries HTTP_ERROR.
            switch (code) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    bizApiException.setShowMessage(StringUtils.getString(R.string.epassport_service_error_retry));
                    break;
            }
        } else if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Returned straight away, bypassing the shared return at the end; the server's own
            // error code is kept instead of an ErrorCode constant.
            BizApiException bizException = new BizApiException(serverException, serverException.getErrorCode());
            if (serverException.code == 1006
                    || serverException.code == 1007
                    || serverException.code == 2015) {
                bizException.setShowMessage(StringUtils.getString(R.string.epassport_call_hotline));
            } else {
                bizException.setShowMessage(serverException.getErrorMsg());
            }
            return bizException;
        }
        //解析数据异常
        else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            bizApiException = new BizApiException(e, ErrorCode.PARSE_ERROR);
            bizApiException.setShowMessage(StringUtils.getString(R.string.epassport_error_data_parse));
        }
        //网络错误
        else if (e instanceof ConnectException
                || e instanceof SocketException || e instanceof UnknownHostException) {
            bizApiException = new BizApiException(e, ErrorCode.NETWORK_ERROR);
            bizApiException.setShowMessage(StringUtils.getString(R.string.epassport_error_net_check_network));
        }
        //连接超时
        else if (e instanceof SocketTimeoutException) {
            bizApiException = new BizApiException(e, ErrorCode.TIME_OUT);
            bizApiException.setShowMessage(StringUtils.getString(R.string.epassport_error_timeout_retry));
        }
        //证书出错
        else if (e instanceof SSLHandshakeException) {
            bizApiException = new BizApiException(e, ErrorCode.SSL_HANDSHAKE_EXCEPTION);
            bizApiException.setShowMessage(StringUtils.getString(R.string.epassport_error_net_check_datetime));
        }
        //未知异常
        else {
            bizApiException = new BizApiException(e, ErrorCode.UNKNOWN);
            bizApiException.setShowMessage(StringUtils.getString(R.string.epassport_login_failure_exit_retry));
        }
        return bizApiException;
    }
}
