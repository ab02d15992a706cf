package com.dianping.picassocontroller;

import android.text.TextUtils;

public class KeyHelper {
  static {
    com.meituan.android.paladin.b.a("9d65e8803e466f6991eb71b7650c6443");
  }

  //stores the pair in the shared key-value store
  public static void register(String key, String keyAlias){
    KeyValueStore.put(key, keyAlias);
  }

  //paths containing "@" yield their last "/" segment, others are returned unchanged
  public static String extractName(String path) {
    if (!TextUtils.isEmpty(path)) {
      if (path.contains("@")) {
        String[] splits = path.split("/");
        if (splits.length > 0) {
          return splits[splits.length - 1];
        }
      } else {
        return path;
      }
    }
    return "";
  }
}
