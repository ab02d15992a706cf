/*
 * Holds a URL split into the text before its first '?' and a map of its decoded query parameters,
 * and compares such values. getGrayEntryUrl builds an instance from a string. equals and hashCode
 * treat two instances as equal when their base URLs and parameter maps match entry for entry.
 * grayEntryUrlContains is a looser match in which the config's parameters need only be a subset of
 * the target's, with equal values.
 */
package com.meituan.doraemon.sdk.ab.entry;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GrayEntryUrl {

  private String baseUrl;

  /**
   * Parameter name to decoded value; it is null when the parsed URL had no query, and it can be
   * empty only when passed to the constructor.
   */
  private Map<String, String> valuesMap;

  static {
    b.a("cc16c810fe1f56352ed4479d6ef42e2b");
  }

  public GrayEntryUrl(@NonNull String url, Map<String, String> values) {
    this.baseUrl = url;
    this.valuesMap = values;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof GrayEntryUrl)) {
      return false;
    }
    GrayEntryUrl compareVal = (GrayEntryUrl) obj;
    if (!TextUtils.equals(this.baseUrl, compareVal.baseUrl)) {
      return false;
    }
    if (this.valuesMap == null && compareVal.valuesMap == null) {
      return true;
    }
    // Both-null was handled above, so a null map on either side now means the two are unequal.
    if ((this.valuesMap != null && compareVal.valuesMap == null)
        || this.valuesMap == null) {
      return false;
    }
    if (this.valuesMap == compareVal.valuesMap) {
      return true;
    }
    if (this.valuesMap.size() != compareVal.valuesMap.size()) {
      return false;
    }
    if (this.valuesMap.isEmpty()) {
      return true;
    }
    // Sizes are equal here, so checking each of this map's keys is enough; a key mapped to null
    // here matches a key that is absent there, because get returns null for both.
    for (String key : this.valuesMap.keySet()) {
      if (!TextUtils.equals(this.valuesMap.get(key), compareVal.valuesMap.get(key))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses 17 and 31 as in the usual hash recipe; the map part sums key hash XOR value hash per
    // entry, so iteration order does not change it, and a null or empty map adds nothing.
    int code = 17;
    code = 31 * code + baseUrl.hashCode();
    if (valuesMap != null && valuesMap.size() > 0) {
      int mapCode = 0;
      for (String key : valuesMap.keySet()) {
        String value = valuesMap.get(key);
        int keyCode = key == null ? 0 : key.hashCode();
        mapCode += keyCode ^ (value == null ? 0 : value.hashCode());
      }
      code = 31 * code + mapCode;
    }
    return code;
  }


  /**
   * 解析url为GrayEntryUrl：url+参数KeysAndValues
   *
   * @param uriString url
   * @return GrayEntryUrl
   */
  public static GrayEntryUrl getGrayEntryUrl(@NonNull String uriString) {
    String[] urlWithQuerys = uriString.split("\\?");
    Map<String, String> params = null;
    if (urlWithQuerys.length > 1) {
      // Values are read through Uri, which decodes them; for a repeated name, getQueryParameter
      // gives its first value.
      Uri uri = Uri.parse(uriString);
      Set<String> set = uri.getQueryParameterNames();
      if (set != null && !set.isEmpty()) {
        params = new HashMap<>();
        for (String key : set) {
          String value = uri.getQueryParameter(key);
          params.put(key, value);
        }
      }
    }
    // params stays null when there is no '?' or the query has no names.
    return new GrayEntryUrl(urlWithQuerys[0], params);
  }

  /**
   * 判断targetUrl是否满足configUrl：baseUrl相同，且configUrl的全部参数在targetUrl中取值一致。
   * configUrl没有参数时只比较baseUrl；configUrl的参数比targetUrl多时不满足。
   *
   * @param configUrl GrayEntryUrl
   * @param targetUrl GrayEntryUrl
   * @return 是否包含
   */
  public static boolean grayEntryUrlContains(@NonNull GrayEntryUrl configUrl,
      @NonNull GrayEntryUrl targetUrl) {
    // Example: config "page?a=1" contains target "page?a=1&b=2", but not "page?a=2" or "page?b=2";
    // a config without parameters contains any target with the same base.
    if (!TextUtils.equals(configUrl.baseUrl, targetUrl.baseUrl)) {
      return false;
    }
    if (configUrl.valuesMap == null || configUrl.valuesMap.isEmpty()) {
      return true;
    }
    if (targetUrl.valuesMap == null) {
      return false;
    }
    if (configUrl.valuesMap == targetUrl.valuesMap) {
      return true;
    }
    // A config with more parameters than the target cannot have all of them matched, so it fails
    // before the loop.
    if (configUrl.valuesMap.size() > targetUrl.valuesMap.size()) {
      return false;
    }
    for (String key : configUrl.valuesMap.keySet()) {
      if (!TextUtils.equals(configUrl.valuesMap.get(key), targetUrl.valuesMap.get(key))) {
        return false;
      }
    }
    return true;
  }


}
