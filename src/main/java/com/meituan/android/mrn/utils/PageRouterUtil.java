/*
 * Builds Android intents and URIs for page navigation and starts activities from any context.
 * buildIntent fills an intent from optional parts and adds FLAG_ACTIVITY_NEW_TASK when the target
 * resolves outside the caller's package; the start methods add that flag for non-Activity
 * contexts. buildUri appends a parameter map to a URL. With keepEncoded it also re-adds the URL's
 * own query through parseParamsString, and isAnyParamUnencoded and isEncoded decide whether values
 * are decoded first.
 */
package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageRouterUtil {
  static {
    b.a("07eabd646d37d33c3c4c104f1f7fecf2");
  }

  public static Intent buildIntent(Context context, Uri data, String action, String category, String clsName, String pkgName, String mimeType, Map<String, Object> extras) {
    Intent intent;
    intent = new Intent(Intent.ACTION_VIEW);
    if (!TextUtils.isEmpty(action)) {
      intent.setAction(action);
    }
    if (!TextUtils.isEmpty(category)) {
      intent.addCategory(category);
    } else {
      // With no category given, the default category is added so implicit intents can match
      // activities that declare it.
      intent.addCategory(Intent.CATEGORY_DEFAULT);
    }
    if (!TextUtils.isEmpty(pkgName)) {
      intent.setPackage(pkgName);
    }
    if (!TextUtils.isEmpty(clsName)) {
      if (!TextUtils.isEmpty(pkgName)) {
        intent.setClassName(pkgName, clsName);
      } else {
        intent.setClassName(context, clsName);
      }
    }
    if (!TextUtils.isEmpty(mimeType)) {
      intent.setType(mimeType);
    }
    // setType and setData each clear the other, so when both are given they go in together through
    // setDataAndType.
    if (data != null) {
      if (!TextUtils.isEmpty(mimeType)) {
        intent.setDataAndType(data, mimeType);
      } else {
        intent.setData(data);
      }
    }
    if (extras != null) {
      intent.putExtras(ConversionUtil.mapToBundle(extras));
    }
    // An intent that resolves to no activity gives an empty package, which also differs from the
    // caller's and so gets the flag; a null context adds nothing here.
    if (context != null) {
      String curPkgName = context.getPackageName();
      ComponentName comp = intent.resolveActivity(context.getPackageManager());
      String resolvePkgName = comp != null ? comp.getPackageName() : "";
      // 判断是否需要增加FLAG_ACTIVITY_NEW_TASK
      if (!curPkgName.equals(resolvePkgName)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
    }
    return intent;
  }

  public static void startActivity(Context context, Intent intent) {
    if (context == null || intent == null) {
      return;
    }
    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the flag is added
    // to the caller's own intent object.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  public static void startActivityForResult(Context context, Intent intent, int requestCode, Bundle options) {
    if (context == null || intent == null) {
      return;
    }
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, requestCode, options);
    } else {
      // Without an Activity no result can come back, so requestCode and options are dropped and
      // the intent starts in a new task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  public static Uri buildUri(String url, Map<String, Object> params) {
    return buildUri(url, params, false);
  }

  public static Uri buildUri(String url, Map<String, Object> params, boolean keepEncoded) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    Map<String, Object> urlParams = null;
    if (keepEncoded) {
      int startIndex = url.indexOf('?');
      // Only a '?' with no '#' before it opens a query, which runs to the first '#' or to the end.
      if (startIndex >= 0 && url.lastIndexOf('#', startIndex) < 0) {
        int endIndex = url.indexOf('#');
        if (endIndex < 0) {
          endIndex = url.length();
        }
        urlParams = parseParamsString(url.substring(startIndex + 1, endIndex));
        url = url.substring(0, startIndex + 1) + url.substring(endIndex);
      }
    }
    Uri.Builder builder = Uri.parse(url).buildUpon();
    appendParams(builder, urlParams, keepEncoded);
    appendParams(builder, params, keepEncoded);
    return builder.build();
  }

  private static void appendParams(Uri.Builder uriBuilder, Map<String, Object> params, boolean keepEncoded) {
    if (params != null && params.size() > 0) {
      // Decoding is all-or-nothing per map: keys and values are decoded only when every one of
      // them looks encoded, so the builder's own encoding restores them rather than doubling them.
      boolean decoded = keepEncoded && !isAnyParamUnencoded(params);
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        String key = entry.getKey();
        if (TextUtils.isEmpty(key)) {
          continue;
        }
        Object val = entry.getValue();
        if (val == null) {
          continue;
        }
        if (decoded) {
          key = Uri.decode(key);
        }
        if (val instanceof List) {
          List sublist = (List) val;
          for (Object item : sublist) {
            String itemStr = String.valueOf(item);
            if (decoded) {
              itemStr = Uri.decode(itemStr);
            }
            uriBuilder.appendQueryParameter(key, itemStr);
          }
        } else {
          String valStr = String.valueOf(val);
          if (decoded) {
            valStr = Uri.decode(valStr);
          }
          uriBuilder.appendQueryParameter(key, valStr);
        }
      }
    }
  }

  /**
   * Splits on '&' and then on the first '='; pieces without '=' are dropped and nothing is
   * decoded. A repeated key becomes a List, so "a=1&a=2&b" gives {a: [1, 2]}.
   */
  public static Map<String, Object> parseParamsString(String paramStr) {
    Map<String, Object> paramMap = new HashMap<>();
    if (TextUtils.isEmpty(paramStr)) {
      return paramMap;
    }
    String[] components = paramStr.split("&");
    for (String component : components) {
      int equalChIndex = component.indexOf('=');
      if (equalChIndex >= 0) {
        String key = component.substring(0, equalChIndex);
        String value = component.substring(equalChIndex + 1);
        Object oldVal = paramMap.get(key);
        if (oldVal == null) {
          paramMap.put(key, value);
        } else {
          if (oldVal instanceof List) {
            ((List) oldVal).add(value);
          } else {
            List<Object> sublist = new ArrayList<>();
            sublist.add(oldVal);
            sublist.add(value);
            paramMap.put(key, sublist);
          }
        }
      }
    }
    return paramMap;
  }

  /**
   * Empty and escape-free strings count as encoded here; a null or empty map gives false.
   */
  public static boolean isAnyParamUnencoded(Map<String, Object> paramMap) {
    if (paramMap != null && paramMap.size() > 0) {
      for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
        String key = entry.getKey();
        if (TextUtils.isEmpty(key)) {
          continue;
        }
        if (!isEncoded(key, true)) {
          return true;
        }
        Object val = entry.getValue();
        if (val == null) {
          continue;
        }
        if (val instanceof List) {
          List sublist = (List) val;
          for (Object item : sublist) {
            if (!isEncoded(String.valueOf(item), true)) {
              return true;
            }
          }
        } else {
          if (!isEncoded(String.valueOf(val), true)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean isEncoded(String url) {
    return isEncoded(url, false);
  }

  /**
   * Allows only letters, digits, _-!.~'()* and '%' followed by two hex digits; anything else gives
   * false. A passing string gives true only if it held an escape, and otherwise gives emptyValue,
   * as an empty string does. So "a%2Fb" is true, "ab" is emptyValue, and "a b" and "%2" are false.
   */
  public static boolean isEncoded(String url, boolean emptyValue) {
    if (TextUtils.isEmpty(url)) {
      return emptyValue;
    }
    char[] chars = url.toCharArray();
    boolean hasEscapePart = false;
    for (int i = 0; i < chars.length; ++i) {
      char ch = chars[i];
      if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
        continue;
      } else if ("_-!.~'()*".indexOf(ch) >= 0) {
        continue;
      } else if (ch == '%') {
        if (i + 2 < chars.length) {
          boolean legalEscapePart = true;
          for (int j = i + 1; j <= i + 2; ++j) {
            char ch1 = chars[j];
            if ((ch1 >= 'A' && ch1 <= 'F') || (ch1 >= 'a' && ch1 <= 'f') || (ch1 >= '0' && ch1 <= '9')) {
              continue;
            } else {
              legalEscapePart = false;
              break;
            }
          }
          if (legalEscapePart) {
            hasEscapePart = true;
            i += 2;
            continue;
          }
        }
        return false;
      } else {
        return false;
      }
    }
    return hasEscapePart ? true : emptyValue;
  }
}
