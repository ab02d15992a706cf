/*
 * Process-wide map, reached through INSTANCE, from a bundle's name and version to its zip0 MD5.
 * Lookups go forward by name and version, or backward from an MD5 by scanning every entry. Until
 * setContext receives a non-null context the map is a plain HashMap.
 */
package com.meituan.android.mrn.update;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.utils.collection.IStringConverter;
import com.meituan.android.mrn.utils.collection.LocalCacheMap;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class Zip0Md5Store {

  static {
    b.a("059c7aec5d59b99dfce45baf17cc3bc8");
  }

  public static final Zip0Md5Store INSTANCE = new Zip0Md5Store();

  private Zip0Md5Store() {
  }

  private Map<String, String> mMap = new HashMap<>();

  /**
   * Each non-null call wraps the current map in a new LocalCacheMap, passing the earlier entries
   * in.
   */
  public void setContext(Context context) {
    if (context != null) {
      mMap = new LocalCacheMap<>(mMap, context, MRNCIPStorageCenter.getMRNCIPStorageCenter(context),
          "BundleDebugInfo",
          IStringConverter.DEFAULT_STRING_CONVERTER,
          IStringConverter.DEFAULT_STRING_CONVERTER);
    }
  }

  public void clear() {
    mMap.clear();
  }

  /**
   * Bundle "home" at version "1.2.0" gives the key "home_1.2.0".
   */
  private String getKey(String bundleName, String version) {
    return bundleName + "_" + version;
  }

  public String getZip0Md5(String bundleName, String version) {
    if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(version)) {
      return null;
    }
    return mMap.get(getKey(bundleName, version));
  }

  public String setZip0Md5(String bundleName, String version, String zip0Md5) {
    // An empty name or version stores nothing and returns null; otherwise the previous MD5 for
    // that key is returned.
    if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(version)) {
      return null;
    }
    return mMap.put(getKey(bundleName, version), zip0Md5);
  }


  public String removeZip0Md5(String bundleName, String version) {
    return mMap.remove(getKey(bundleName, version));
  }

  public String removeZip0Md5(String zip0Md5) {
    return mMap.remove(getKeyFromValue(zip0Md5));
  }

  public String getBundleVersionFromMd5(String zip0Md5) {
    String key = getKeyFromValue(zip0Md5);
    if (key != null) {
      // The text after the last underscore is the version: "home_1.2.0" yields "1.2.0".
      return key.substring(key.lastIndexOf('_') + 1);
    } else {
      return null;
    }
  }

  private String getKeyFromValue(String zip0Md5) {
    if (zip0Md5 == null) {
      return null;
    }
    // When several entries share an MD5, the key returned depends on the map's iteration order.
    for (Map.Entry<String, String> entry : mMap.entrySet()) {
      if (TextUtils.equals(zip0Md5, entry.getValue())) {
        return entry.getKey();
      }
    }
    return null;
  }
}
