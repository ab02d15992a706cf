/*
 * Maps an exception to a negative integer code for a Result. getCode tries these steps in order: a
 * null check, a class-and-message match against IGNORE_EXCEPTIONS, an exact class lookup in
 * EXCEPTION_MAP, and then instanceof fallbacks from most to least specific. canIgnore tells
 * callers whether a code came from the ignorable table.
 */
package com.dianping.starman2;

import com.meituan.android.paladin.b;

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

public class Code {
    static {
        b.a("2743e1566eddab03f49157e03ab32c1a");
    }

    public static final int CODE_NULL_EXCEPTION = -1303;
    public static final int CODE_ILLEGAL_ARGUMENT = -1305;
    public static final int CODE_ILLEGAL_STATE = -1302;
    public static final int CODE_RUNTIME = -1304;
    public static final int CODE_IO = -1301;
    public static final int CODE_OTHERS = -1300;

    /**
     * Keys are sample exceptions matched by class and message, so any new IOException("Canceled")
     * matches. Any other message falls through, e.g. IllegalStateException("busy") ends as -1302.
     */
    public static final Map<Exception, Integer> IGNORE_EXCEPTIONS = new HashMap<Exception, Integer>(){
        {
            put(new IOException("Canceled"), -1500);
            put(new IllegalStateException("released"), -1501);
        }
    };

    public static int getCode(Exception e) {
        if (e == null) {
            return CODE_NULL_EXCEPTION;
        }

        // A linear scan is needed because Throwable does not override equals or hashCode, so a
        // direct get with the caller's instance would never hit.
        for (Exception exception : IGNORE_EXCEPTIONS.keySet()) {
            if (e.getClass().equals(exception.getClass()) && exception.getMessage().equals(e.getMessage())) {
                return IGNORE_EXCEPTIONS.get(exception);
            }
        }


        // Exact class lookup, so subclasses of listed types miss here. E.g. FileNotFoundException
        // ends at the IOException check as -1301, while SocketTimeoutException hits its own entry
        // -1405 before any broader rule.
        Integer integer = EXCEPTION_MAP.get(e.getClass());
        if (integer != null) {
            return integer;
        }

        // IllegalArgumentException and IllegalStateException are tested before RuntimeException
        // because both extend it; reordering would collapse them into -1304.
        if (e instanceof IllegalArgumentException) {
            return CODE_ILLEGAL_ARGUMENT;
        }

        if (e instanceof IllegalStateException) {
            return CODE_ILLEGAL_STATE;
        }

        if (e instanceof RuntimeException) {
            return CODE_RUNTIME;
        }

        if (e instanceof IOException) {
            return  CODE_IO;
        }
        return  CODE_OTHERS;
    }

    /**
     * True only for -1500 and -1501, the values of IGNORE_EXCEPTIONS; codes from EXCEPTION_MAP or
     * the fallbacks are never ignorable.
     */
    public static boolean canIgnore(int code) {
        return IGNORE_EXCEPTIONS.values().contains(code);
    }

    /**
     * Public and mutable, so entries put here at runtime also take part in getCode's exact-class
     * lookup.
     */
    public static Map<Class, Integer> EXCEPTION_MAP = new HashMap<Class, Integer>(){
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
}
