/*
 * Client-side error categories, numbered 1000 to 1005, that BizExceptionHandler attaches to a
 * BizApiException when the failure did not come as a ServerException.
 */
package com.meituan.epassport.network.errorhanding;

import com.meituan.android.paladin.b;

public class ErrorCode {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int TIME_OUT = 1004;
    public static final int SSL_HANDSHAKE_EXCEPTION = 1005;

    static {
        b.a("63ba014627d2219154f655998bb99dd5");
    }

}
