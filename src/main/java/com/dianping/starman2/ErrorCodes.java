/*
 * Maps an exception to a negative integer code for responses that carry no HTTP status. Lookup
 * goes from most to least specific: first an exact class-and-message match, then an exact class
 * match, then instanceof checks for broad families. Anything else gives -1300, and null gives
 * -1303.
 */
package com.dianping.starman2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 各种错误码约定
 */
public class ErrorCodes {

    static {
        com.meituan.android.paladin.b.a("2743e1566eddab03f49157e03ab32c1a");
    }

    /**
     * Keys are matched by class and message in a loop rather than by HashMap lookup, because
     * Exception does not override equals.
     */
    public static final Map<Exception, Integer> exceptionCodes = new HashMap<Exception, Integer>() {
        {
            put(new IOException("Canceled"), -1500);
            put(new IllegalStateException("released"), -1501);
        }
    };

    /**
     * Looked up by exact class, so a subclass of a listed type that is not itself listed falls
     * through to the instanceof checks below.
     */
    public static Map<Class, Integer> classCodes = new HashMap<Class, Integer>() {
        {
            put(BindException.class, -1400);
            put(ConnectException.class, -1401);
            put(NoRouteToHostException.class, -1402);
            put(PortUnreachableException.class, -1403);
            put(SocketException.class, -1404);
            put(SocketTimeoutException.class, -1405);
            put(ConnectTimeoutException.class, -1406);
            put(InterruptedIOException.class, -1407);
            put(HttpRetryException.class, -1408);
            put(MalformedURLException.class, -1409);
            put(ProtocolException.class, -1410);
            put(UnknownHostException.class, -1411);
            put(UnknownServiceException.class, -1412);
            put(URISyntaxException.class, -1413);
            put(NullPointerException.class, -1414);
        }
    };

    public static int getErrorCode(Exception e) {
        if (e == null) {
            return -1303;
        }
        for (Exception ex : exceptionCodes.keySet()) {
            // The keys' messages are non-null, so an exception with a null message simply fails to
            // match here.
            if (e.getClass().equals(ex.getClass()) && ex.getMessage().equals(e.getMessage())) {
                return exceptionCodes.get(ex);
            }
        }
        Integer specificCode = classCodes.get(e.getClass());
        if (specificCode != null) {
            return specificCode;
        }

        // These checks run from narrow to broad because IllegalArgumentException and
        // IllegalStateException are both RuntimeExceptions. For example,
        // IllegalStateException("busy") misses -1501 and ends at -1302, while an
        // UnsupportedOperationException gives -1304.
        if (e instanceof IllegalArgumentException) {
            return -1305;
        }

        if (e instanceof IllegalStateException) {
            return -1302;
        }

        if (e instanceof RuntimeException) {
            return -1304;
        }

        if (e instanceof IOException) {
            return -1301;
        }

        return -1300;
    }

    /**
     * True only for the codes in exceptionCodes (-1500 and -1501); class-based codes such as -1405
     * return false.
     */
    public static boolean isKnownCode(int code) {
        return exceptionCodes.values().contains(code);
    }

}
