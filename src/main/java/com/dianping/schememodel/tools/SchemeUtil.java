/*
 * Reads a named value from the Intent that started a screen, first as a query parameter of the
 * Intent's data URI and then as an Intent extra. Each scalar getter parses the query text into its
 * type and returns it at once; when there is no data URI, the parameter is missing (or, for most
 * getters, empty), or parsing throws, it falls back to the extra with the caller's default. Every
 * exception is printed and swallowed, so callers get a default, null or an empty list instead of a
 * crash. The array and list getters read extras only, and getJumpUrlsFromH5 reads the URI only.
 */
package com.dianping.schememodel.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.util.URLBase64;
import com.meituan.android.paladin.b;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 专门用于获取数据的工具
 * <p/>
 * getIntParams
 * getStringParams
 * getDoubleParams
 * getBooleanParams
 * <p/>
 * getParcelableParams
 */
public class SchemeUtil {

    static {
        b.a("f19714dea0a91212060d407a3fb19807");
    }

    /**
     * A value like "12" returns 12 straight from the URI; "12a" makes parseInt throw, which is
     * caught, so the extra is tried next.
     */
    public static int getIntParams(Intent intent, String key, int defaultValue) {
        int mInt = 0;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return Integer.parseInt(paramsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            // Reached when the URI gave no usable value; getIntExtra returns defaultValue for a
            // missing key, and with a null intent both blocks throw, so defaultValue is returned.
            mInt = intent.getIntExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            mInt = defaultValue;
        }

        return mInt;
    }

    /**
     * Unlike the numeric getters, this checks only for null, so "?key=" with an empty value
     * returns "" and never reaches the extra.
     */
    public static String getStringParams(Intent intent, String key) {
        String str = null;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                str = data.getQueryParameter(key);
                if (str != null) {
                    return str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            // getStringExtra returns null for a missing key, so null comes back when neither
            // source has it.
            str = intent.getStringExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            str = null;
        }

        return str;
    }

    /**
     * Same flow as getIntParams; "1e3" parses to 1000.0 and "NaN" to NaN, and both are returned
     * from the URI.
     */
    public static double getDoubleParams(Intent intent, String key, double defaultValue) {
        double d = 0;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return Double.parseDouble(paramsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            d = intent.getDoubleExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            d = defaultValue;
        }

        return d;
    }

    /**
     * Boolean.parseBoolean does not throw: only "true" in any letter case gives true, so "1" or
     * "yes" return false from the URI instead of falling back to the extra.
     */
    public static boolean getBooleanParams(Intent intent, String key, boolean defaultValue) {
        boolean b = defaultValue;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return Boolean.parseBoolean(paramsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            b = intent.getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            b = defaultValue;
        }

        return b;
    }

    /**
     * The query text is decoded with URLBase64 and the whole decoded byte range becomes a
     * DPObject; if that throws, the extra is read instead. Only a null parameter skips the URI
     * path, not an empty one.
     */
    public static Parcelable getParcelableParams(Intent intent, String key) {
        Parcelable parcelable = null;
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (paramsStr != null) {
                    byte[] b = URLBase64.decode(paramsStr);
                    return new DPObject(b, 0, b.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            parcelable = intent.getParcelableExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            parcelable = null;
        }

        return parcelable;
    }

    /**
     * Same flow as getIntParams over the long range, so a value above Integer.MAX_VALUE such as
     * "3000000000" still parses here.
     */
    public static long getLongParams(Intent intent, String key, long defaultValue) {
        long l = 0;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return Long.parseLong(paramsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            l = intent.getLongExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            l = defaultValue;
        }

        return l;
    }

    /**
     * Short.parseShort accepts only -32768 to 32767; "40000" throws, so the extra or defaultValue
     * is returned.
     */
    public static short getShortParams(Intent intent, String key, short defaultValue) {
        short s = 0;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return Short.parseShort(paramsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            s = intent.getShortExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            s = defaultValue;
        }

        return s;
    }

    /**
     * Reads the URI only, with no extra fallback, and never returns null. The parameter is split
     * on commas and each piece passed through URLDecoder as UTF-8, so "a,b" yields ["a", "b"], and
     * "a,b," still yields two entries because split drops trailing empty strings.
     */
    public static ArrayList<String> getJumpUrlsFromH5(Intent intent, String key) {
        ArrayList list = new ArrayList();
        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    // 默认H5页面是用逗号作为pageurl分割的
                    String jumpUrls[] = paramsStr.split(",");
                    for (int i = 0; i < jumpUrls.length; i++) {
                        // URLDecoder.decode turns '+' into a space, and a malformed '%' escape
                        // throws IllegalArgumentException, which ends the loop; pieces added
                        // before it stay in the returned list.
                        list.add(URLDecoder.decode(jumpUrls[i], "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same flow as getDoubleParams, with the value held at float precision.
     */
    public static float getFloatParams(Intent intent, String key, float defaultValue) {
        float f = 0;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return Float.parseFloat(paramsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            f = intent.getFloatExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            f = defaultValue;
        }

        return f;
    }

    /**
     * Byte.parseByte accepts only -128 to 127, so "200" throws and falls through to the extra.
     */
    public static byte getByteParams(Intent intent, String key, byte defaultValue) {
        byte b = 0;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return Byte.parseByte(paramsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            b = intent.getByteExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            b = defaultValue;
        }

        return b;
    }

    /**
     * No parsing is done: the first character of the text is returned, so "abc" gives 'a'.
     */
    public static char getCharParams(Intent intent, String key, char defaultValue) {
        char c = 0;

        // 优先取 scheme
        try {
            Uri data = intent.getData();
            if (data != null) {
                String paramsStr = data.getQueryParameter(key);
                if (!TextUtils.isEmpty(paramsStr)) {
                    return paramsStr.charAt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其次取 extra
        try {
            c = intent.getCharExtra(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            c = defaultValue;
        }

        return c;
    }

    // 一下两组数据不以通过Scheme来传递，直接调用extra

    public static String[] getStringArrayParams(Intent intent, String key) {
        // This and the readers below call the matching Intent getter directly; the result is null
        // when the key is absent or when the call throws, including for a null intent.
        String[] strings = null;

        try {
            strings = intent.getStringArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            strings = null;
        }

        return strings;
    }

    public static ArrayList<String> getStringArrayListParams(Intent intent, String key) {
        ArrayList strings = null;

        try {
            // Returns null rather than an empty list when nothing is stored, unlike
            // getJumpUrlsFromH5.
            strings = intent.getStringArrayListExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            strings = null;
        }

        return strings;
    }

    public static ArrayList<Integer> getIntegerArrayListParams(Intent intent, String key) {
        ArrayList integers = null;

        try {
            integers = intent.getIntegerArrayListExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            integers = null;
        }

        return integers;
    }

    public static ArrayList<Parcelable> getParcelableArrayListParams(Intent intent, String key) {
        ArrayList parcelables = null;

        try {
            parcelables = intent.getParcelableArrayListExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            parcelables = null;
        }

        return parcelables;
    }

    public static ArrayList<CharSequence> getCharSequenceArrayListParams(Intent intent, String key) {
        ArrayList charSeqs = null;

        try {
            charSeqs = intent.getCharSequenceArrayListExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            charSeqs = null;
        }

        return charSeqs;
    }

    public static int[] getIntArrayParams(Intent intent, String key) {
        int[] ints = null;

        try {
            ints = intent.getIntArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            ints = null;
        }

        return ints;
    }

    public static double[] getDoubleArrayParams(Intent intent, String key) {
        double[] doubles = null;

        try {
            doubles = intent.getDoubleArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            doubles = null;
        }

        return doubles;
    }

    public static Parcelable[] getParcelableArrayParams(Intent intent, String key) {
        Parcelable[] parcelables = null;

        try {
            parcelables = intent.getParcelableArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            parcelables = null;
        }

        return parcelables;
    }

    public static long[] getLongArrayParams(Intent intent, String key) {
        long[] longs = null;

        try {
            longs = intent.getLongArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            longs = null;
        }

        return longs;
    }

    public static boolean[] getBooleanArrayParams(Intent intent, String key) {
        boolean[] booleans = null;

        try {
            booleans = intent.getBooleanArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            booleans = null;
        }

        return booleans;
    }

    public static byte[] getByteArrayParams(Intent intent, String key) {
        byte[] bytes = null;

        try {
            bytes = intent.getByteArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;
    }

    public static char[] getCharArrayParams(Intent intent, String key) {
        char[] chars = null;

        try {
            chars = intent.getCharArrayExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
            chars = null;
        }

        return chars;
    }
}
