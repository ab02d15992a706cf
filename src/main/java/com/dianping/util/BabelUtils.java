/*
 * Serializes fields into JSON text by appending to a caller-supplied StringBuilder, one key/value
 * pair per call. Callers emit the braces and mark the final field with end=true, since each
 * non-final pair gets a trailing comma. Values are escaped strings, raw text or nested BasicModel
 * objects, and arrays reuse the same per-value writer without keys.
 */
package com.dianping.util;

import com.dianping.model.BasicModel;
import com.meituan.android.paladin.b;

public class BabelUtils {

    public static final int TYPE_STRING = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_JSON = 2;
    public static final int TYPE_BASIC = 3;

    static {
        b.a("bd060a9dc905ad2858721c05b4521111");
    }

    /**
     * Wraps the value in double quotes and escapes quote, backslash, slash and control characters.
     */
    private static void escapeString(StringBuilder appendTo, String value) {
        appendTo.append("\"");
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                case '\\':
                case '/':
                    appendTo.append('\\').append(c);
                    break;
                case '\b':
                    appendTo.append("\\b");
                    break;
                case '\f':
                    appendTo.append("\\f");
                    break;
                case '\n':
                    appendTo.append("\\n");
                    break;
                case '\r':
                    appendTo.append("\\r");
                    break;
                case '\t':
                    appendTo.append("\\t");
                    break;
                default:
                    if (c <= 0x1F) {
                        appendTo.append(String.format("\\u%04x", (int) c));
                    } else {
                        appendTo.append(c);
                    }
            }
        }
        appendTo.append("\"");
    }

    public static void objectToJson(StringBuilder appendTo, String key
            , Object value, int type, boolean end) {
        objectToJson(appendTo, key, value, type, end, false);
    }

    private static void objectToJson(StringBuilder appendTo, String key
            , Object value, int type, boolean end, boolean arrayFormat) {
        // Array elements take this path with arrayFormat true, so no key is written for them; the
        // key is never escaped.
        if (!arrayFormat) {
            appendTo.append("\"").append(key).append("\":");
        }
        switch (type) {
            case TYPE_STRING:
            case TYPE_TIME:
                // Value must be non-null here, because toString is called on it.
                escapeString(appendTo, value.toString());
                break;
            case TYPE_BASIC:
                // Appended through its string form with no quoting, so a null value is written as
                // null.
                appendTo.append(value);
                break;
            // TYPE_JSON and any unlisted type code land here, so the value must be a BasicModel.
            default:
                ((BasicModel) value).appendJson(appendTo);
                break;
        }
        if (!end) {
            appendTo.append(",");
        }
    }

    public static void arrayToJson(StringBuilder appendTo, String key
            , Object[] values, int type, boolean end) {
        appendTo.append("\"").append(key).append("\":");
        if (values == null) {
            appendTo.append("null");
        } else {
            int length = values.length;
            int last = length - 1;
            if (last >= 0) {
                appendTo.append('[');
                for (int i = 0; ; i++) {
                    // Only the last element gets end=true, so three values produce [a,b,c].
                    objectToJson(appendTo, key, values[i], type, i == last, true);
                    if (i == last) {
                        appendTo.append("]");
                        break;
                    }
                }
            } else {
                // A zero-length array gives [] rather than null.
                appendTo.append("[]");
            }
        }

        if (!end) {
            appendTo.append(",");
        }
    }
}
