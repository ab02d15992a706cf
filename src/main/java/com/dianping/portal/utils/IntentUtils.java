/*
 * Reads a typed parameter from an Intent, preferring the query string of the Intent's data URI and
 * falling back to the Intent's extras. Each numeric, boolean and char getter follows the same
 * order: read the URI query value and, if it is non-empty, convert it. Otherwise, or if anything
 * in that step throws, it returns the extra of the same name, or the given default when the extra
 * is absent. The two-argument overloads pass zero, false or the NUL char as that default.
 */
package com.dianping.portal.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class IntentUtils {
    static {
        b.a("6511180e700bbbdd0a1162850087ee16");
    }

    /**
     * An empty but non-null query value is returned as is; only null falls through to the extra,
     * unlike the typed getters, which also skip empty strings.
     */
    public static String getStringParam(Intent intent,String paramName){
        try {
            String res = null;
            Uri uri = intent.getData();
            if (uri != null) {
                res = uri.getQueryParameter(paramName);
            }
            if(res != null){
                return res;
            }
        } catch (Exception e) {
        }

        // Reached when there is no data URI, no such query key, or reading the URI threw; that
        // exception is dropped without logging.
        return intent.getStringExtra(paramName);
    }

    public static int getIntParam(Intent intent,String paramName){
        return getIntParam(intent, paramName, 0);
    }

    /**
     * Example: with a data URI whose query is id=42 the result is 42 even if an int extra named id
     * exists; with id=abc parseInt throws, the trace is printed, and the extra or defaultValue is
     * returned.
     */
    public static int getIntParam(Intent intent, String paramName, int defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // Values outside the int range also throw NumberFormatException and fall back
                    // to the extra.
                    return Integer.parseInt(valueStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getIntExtra returns defaultValue when no extra of that name exists.
        return intent.getIntExtra(paramName,defaultValue);
    }

    public static double getDoubleParam(Intent intent,String paramName){
        return getDoubleParam(intent, paramName, 0);
    }

    public static double getDoubleParam(Intent intent,String paramName,double defaultValue){
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // Double.parseDouble also accepts forms such as NaN, Infinity or 1e3, so those
                    // are returned rather than the extra.
                    return Double.parseDouble(valueStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getDoubleExtra(paramName,defaultValue);
    }

    public static boolean getBooleanParam(Intent intent,String paramName){
        return getBooleanParam(intent, paramName, false);
    }

    public static boolean getBooleanParam(Intent intent,String paramName,boolean defaultValue){
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // Boolean.parseBoolean never throws: any text other than a case-insensitive
                    // "true", such as "yes" or "1", yields false here instead of the extra or
                    // default.
                    return Boolean.parseBoolean(valueStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getBooleanExtra(paramName,defaultValue);
    }

    public static long getLongParam(Intent intent,String paramName){
        return getLongParam(intent, paramName, 0);
    }

    public static long getLongParam(Intent intent, String paramName,long defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // A value beyond the long range, such as 20 digits, throws and falls back to
                    // the extra.
                    return Long.parseLong(valueStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getLongExtra(paramName,defaultValue);
    }

    public static byte getByteParam(Intent intent,String paramName){
        return getByteParam(intent, paramName, (byte)0);
    }

    public static byte getByteParam(Intent intent, String paramName,byte defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // Only -128 to 127 parse; a query value of 200 throws and the extra or default
                    // is used.
                    return Byte.parseByte(valueStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getByteExtra(paramName,defaultValue);
    }

    public static float getFloatParam(Intent intent,String paramName){
        return getFloatParam(intent, paramName, 0);
    }

    public static float getFloatParam(Intent intent, String paramName,float defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // Float.parseFloat accepts the same forms as parseDouble, rounded to float
                    // precision.
                    return Float.parseFloat(valueStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getFloatExtra(paramName,defaultValue);
    }

    public static short getShortParam(Intent intent,String paramName){
        return getShortParam(intent, paramName, (short)0);
    }

    public static short getShortParam(Intent intent, String paramName,short defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // Only -32768 to 32767 parse; larger values fall back to the extra.
                    return Short.parseShort(valueStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intent.getShortExtra(paramName,defaultValue);
    }

    public static char getCharParam(Intent intent,String paramName){
           // The NUL char is the default when neither the URI nor the extras supply a value.
           return getCharParam(intent, paramName, '\0');
    }

    public static char getCharParam(Intent intent, String paramName,char defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String valueStr = uri.getQueryParameter(paramName);
                if(!TextUtils.isEmpty(valueStr)){
                    // Only the first character is kept: a query value "abc" returns 'a', and no
                    // conversion can fail here.
                    return valueStr.charAt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getCharExtra(paramName,defaultValue);
    }
}
