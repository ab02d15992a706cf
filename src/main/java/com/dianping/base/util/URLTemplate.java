/*
 * Expands a URL template by filling placeholder query values from an Intent and from app-wide
 * state. raw keeps everything through '?', copies plain name=value pairs and hands values starting
 * with '<' or '[' to getParam, which tries '|'-separated names and formats the hit by an optional
 * ':type' suffix. generate expands the activity's own Intent and can also store the template in
 * the "prefetch" preferences under the Intent data's host.
 */
package com.dianping.base.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.archive.DPObject;
import com.dianping.model.GPSCoordinate;
import com.dianping.util.Log;
import com.dianping.util.URLBase64;
import com.meituan.android.paladin.b;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class URLTemplate {
    private String expression;

    static {
        b.a("4dff6bbf26032a6940c0acb8f92c564b");
    }

    public URLTemplate(String s) {
        this.expression = s;
    }

    /**
     * Returns raw(intent) whatever happens in the recording step; failures there, including a
     * missing data host, are only logged.
     */
    public String generate(DPActivity activity, boolean recordTemplate) {
        Intent intent = activity.getIntent();
        String url = raw(intent);

        if (recordTemplate) {
            // save the url template
            try {
                String host = intent.getData() == null ? null : intent
                        .getData().getHost();
                if (host == null) {
                    throw new Exception("missing url or host, " + expression);
                }

                SharedPreferences pref = activity.getSharedPreferences(
                        "prefetch", Activity.MODE_PRIVATE);
                // Writes only when the host has no stored template or a different one, so repeat
                // launches with the same template leave the file alone.
                String h = pref.getString(host, null);
                if (h == null) {
                    pref.edit().putString(host, expression).commit();
                    Log.i("url", "new template for \"" + host + "\", "
                            + expression);
                } else if (!h.equals(expression)) {
                    pref.edit().putString(host, expression).commit();
                    Log.w("url", "replace template for \"" + host + "\" from "
                            + h + " to " + expression);
                }
            } catch (Exception e) {
                Log.e("url", "fail to save/check url template, " + expression,
                        e);
            }
        }

        return url;
    }

    public String raw(Intent intent) {
        int k = expression.indexOf('?');
        if (k < 0) {
            Log.w("url", "missing \"?\", nothing to do with expression "
                    + expression);
            return expression;
        }

        StringBuilder url = new StringBuilder(expression.substring(0, ++k));
        for (String s : split(expression.substring(k), '&')) {
            int j = s.indexOf('=');
            if (j < 0) {
                Log.w("url", "missing \"=\" in " + s + ", " + expression);
                url.append(s).append('&');
                continue;
            }

            String value = s.substring(++j);
            // Not a placeholder, so the pair is copied verbatim; placeholders still need the
            // matching closing bracket or getParam returns null.
            if (!value.startsWith("<") && !value.startsWith("[")) {
                url.append(s).append('&');
                continue;
            }

            String param = getParam(intent, value);
            // null drops the whole pair from the URL; a well-formed "<...>" never gives null, only
            // a value or "".
            if (param == null) {
                // skip this parameter
            } else {
                url.append(s.substring(0, j)).append(param).append('&');
            }
        }

        // remove the trailing '&'
        if (url.charAt(url.length() - 1) == '&') {
            url.setLength(url.length() - 1);
        }

        return url.toString();
    }

    /**
     * "<...>" is required and falls back to "" when no name resolves; "[...]" is optional and
     * falls back to null; any other shape gives null.
     */
    private String getParam(Intent intent, String s) {
        String template = s;
        if (s.length() == 0) {
            return null;
        }

        boolean the = false;
        char c0 = s.charAt(0);
        char c1 = s.charAt(s.length() - 1);
        if (c0 == '<' && c1 == '>') {
            the = true;
        } else if (c0 == '[' && c1 == ']') {
            the = false;
        } else {
            return null;
        }

        s = s.substring(1, s.length() - 1);
        String type = "string";
        // The type follows the last ':' unless that ':' is first; with none it stays "string", and
        // "id:" leaves an empty type that is later treated as "string".
        int k = s.lastIndexOf(':');
        if (k > 0) {
            type = s.substring(k + 1);
            s = s.substring(0, k);
        }

        // Names are tried left to right and the first that resolves wins.
        for (String name : split(s, '|')) {
            // Reserved "__" names read location, city, account or environment values and return
            // them unformatted, lat and lng as "" without a coordinate; an unknown one is logged
            // and skipped.
            if (name.startsWith("__")) {
                DPApplication app = DPApplication.instance();
                if ("__lat".equals(name)) {
                    GPSCoordinate coord = app.locationService().realCoordinate();
                    return coord == null ? "" : coord.latitudeString();
                }

                if ("__lng".equals(name)) {
                    GPSCoordinate coord = app.locationService().realCoordinate();
                    return coord == null ? "" : coord.longitudeString();
                }

                if ("__cityid".equals(name)) {
                    return String.valueOf(app.city().id());
                }

                if ("__token".equals(name)) {
                    String token = app.accountService().token();
                    return token == null ? "" : token;
                }

                if ("__deviceid".equals(name)) {
                    return Environment.deviceId();
                }

                if ("__sessionid".equals(name)) {
                    return Environment.sessionId();
                }

                Log.e("url", "malformed url template, unknown param " + name
                        + ", " + expression);
                continue;
            }

            // A query parameter in the data URI wins over an extra of the same name; a name found
            // in neither is skipped.
            String value = intent.getData() == null ? null : intent.getData()
                    .getQueryParameter(name);
            if (value == null && !intent.hasExtra(name)) {
                continue;
            }

            if (TextUtils.isEmpty(type)) {
                type = "string";
            }

            if ("string".equalsIgnoreCase(type)) {
                String s0 = value != null ? value : intent.getStringExtra(name);
                if (s0 == null) {
                    s0 = "";
                }

                try {
                    // URL-encoded as UTF-8, e.g. "a b" becomes "a+b"; if encoding throws, the
                    // plain text is returned.
                    return URLEncoder.encode(s0, "UTF-8");
                } catch (Exception e) {
                    // abnormal, but just ignore it
                    // no exception should throw
                }
                return s0;
            } else if ("int".equalsIgnoreCase(type)) {
                // An absent or non-int extra becomes "0"; a query value is passed through
                // unchanged, and a non-numeric one is only logged.
                if (value == null) {
                    int i = intent.getIntExtra(name, 0);
                    return Integer.toString(i);
                } else {
                    try {
                        Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        Log.w("url", template + " parse error for " + value
                                + ", " + expression);
                    }
                    return value;
                }
            } else if ("boolean".equalsIgnoreCase(type)) {
                // Extras map to "1" or "0"; a query value passes through even when it is neither,
                // with a warning.
                if (value == null) {
                    boolean b = intent.getBooleanExtra(name, false);
                    return b ? "1" : "0";
                } else {
                    if (!"1".equals(value) && !"0".equals(value)) {
                        Log.w("url", template + " parse error for " + value
                                + ", " + expression);
                    }
                    return value;
                }
            } else if ("object".equalsIgnoreCase(type)) {
                // A query value passes raw; otherwise the DPObject extra is serialized and
                // URLBase64-encoded, or "" when absent.
                if (value != null) {
                    return value;
                }

                DPObject dpobject = intent.getParcelableExtra(name);
                return dpobject == null ? "" : URLBase64.encode(dpobject
                        .toByteArray());
            } else if (type.startsWith("double")) {
                DecimalFormat format = null;
                // Digits after "double" are parsed as a fixed fraction-digit count with no
                // grouping, e.g. "double2" turns 3.14159 into "3.14" and 5 into "5.00"; plain
                // "double" passes a query value untouched.
                if (!type.equals("double")) {
                    int precision = Integer.parseInt(type.substring(6));
                    format = new DecimalFormat();
                    format.setGroupingUsed(false);
                    format.setMaximumFractionDigits(precision);
                    format.setMinimumFractionDigits(precision);
                }

                if (value == null) {
                    double z = intent.getDoubleExtra(name, 0.0d);
                    return format == null ? Double.toString(z) : format
                            .format(z);
                } else {
                    try {
                        double z = Double.parseDouble(value);
                        if (format == null) {
                            return value;
                        } else {
                            return format.format(z);
                        }
                    } catch (NumberFormatException e) {
                        Log.w("url", template + " parse error for " + value
                                + ", " + expression);
                    }
                    return value;
                }
            } else {
                // An unknown type stops the search with "", so even an optional parameter is kept
                // with an empty value.
                Log.e("url", "malformed url template, unknown type " + type
                        + ", " + expression);
                return "";
            }
        }

        return the ? "" : null;
    }

    /**
     * Splits on c and drops empty pieces, e.g. "a&&b&" with '&' gives [a, b]; reaching i == len
     * closes the last piece.
     */
    private ArrayList<String> split(String s, char c) {
        ArrayList<String> list = new ArrayList<String>();
        int last = 0;
        int len = s.length();
        for (int i = 0;; i++) {
            if (i == len || s.charAt(i) == c) {
                if (i > last) {
                    list.add(s.substring(last, i));
                }
                last = i + 1;
                if (i == len) {
                    break;
                }
            }
        }

        return list;
    }
}
