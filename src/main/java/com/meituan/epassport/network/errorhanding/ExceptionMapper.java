/*
 * Converts any throwable from a request into a BizApiException with a numeric code and a
 * user-facing message from string resources. Checks run in order and the first match wins. HTTP
 * errors get 1003, server errors keep their own code, and JSON or parse errors get 1001.
 * Connection or socket errors get 1002, socket timeouts 1004, SSL handshake failures 1005, and
 * anything else 1000.
 */
package com.meituan.epassport.network.errorhanding;

import com.dianping.dppos.R;
import com.google.gson.JsonParseException;
import com.meituan.epassport.utils.StringUtils;
import com.sankuai.meituan.retrofit2.exception.HttpException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

public class ExceptionMapper {
    static {
        com.meituan.android.paladin.b.a("01577e6c46cf8d651bbaa7e5eeae7546");
    }

    public static BizApiException toBizApiException(Throwable throwable) {
        // Every HttpException, whatever its status, gets code 1003 and the same service-error
        // text.
        if (throwable instanceof HttpException) {
            final HttpException httpException = (HttpException) throwable;
            final BizApiException customRuntimeException = new BizApiException(throwable, 1003);
            switch (httpException.code()) {
            }
            customRuntimeException.setShowMessage(StringUtils.getString(R.string.epassport_service_error_retry));
            return customRuntimeException;
        }
        if (throwable instanceof ServerException) {

            final ServerException serverException = (ServerException) throwable;
            // The server's code is kept as is, so a resulting 1001 can come either from the server
            // or from a parse failure below.
            final BizApiException customRuntimeException = new BizApiException(serverException, serverException.getErrorCode());
            // The locked-account and unbound-phone codes 1006, 1007 and 2015 replace the server
            // text with the hotline text. Other codes use getErrorMsg, which may substitute the
            // ERP text.
            if (serverException.code == 1006 || serverException.code == 1007 || serverException.code == 2015) {
                customRuntimeException.setShowMessage(StringUtils.getString(R.string.epassport_call_hotline));
            } else {
                customRuntimeException.setShowMessage(serverException.getErrorMsg());
            }
            return customRuntimeException;
        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof ParseException) {
            final BizApiException customRuntimeException = new BizApiException(throwable, 1001);
            customRuntimeException.setShowMessage(StringUtils.getString(R.string.epassport_error_data_parse));
            return customRuntimeException;

        } else if (throwable instanceof ConnectException
                || throwable instanceof SocketException
                || throwable instanceof UnknownHostException) {
            final BizApiException customRuntimeException = new BizApiException(throwable, 1002);
            customRuntimeException.setShowMessage(StringUtils.getString(R.string.epassport_error_net_check_network));
            return customRuntimeException;

        } else if (throwable instanceof SocketTimeoutException) {
            final BizApiException customRuntimeException = new BizApiException(throwable, 1004);
            customRuntimeException.setShowMessage(StringUtils.getString(R.string.epassport_error_timeout_retry));
            return customRuntimeException;
        } else if (throwable instanceof SSLHandshakeException) {
            final BizApiException customRuntimeException = new BizApiException(throwable, 1005);
            customRuntimeException.setShowMessage(StringUtils.getString(R.string.epassport_error_net_check_datetime));
            return customRuntimeException;

        } else {
            final BizApiException customRuntimeException = new BizApiException(throwable, 1000);
            customRuntimeException.setShowMessage(StringUtils.getString(R.string.epassport_login_failure_exit_retry));
            return customRuntimeException;
        }
    }
}
