/*
 * Looks up the id of an anim resource by name and caches each result in one shared, lazily created
 * instance. A name is lowercased and '-' becomes '_'. It is then resolved through the resource
 * table and, failing that, through a static field of the package's R$anim class; clear empties the
 * cache.
 */
package com.meituan.android.mrn.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.meituan.android.paladin.b;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ResourceAnimationDrawableIdHelper {
  private Map<String, Integer> mResourceAnimationDrawableIdMap;
  private static volatile ResourceAnimationDrawableIdHelper sResourceAnimationDrawableIdHelper;

  static {
    b.a("6ab45c5b40e4ae3de2e9ceeefaf37291");
  }

  private ResourceAnimationDrawableIdHelper() {
    mResourceAnimationDrawableIdMap = new HashMap<>();
  }

  public static ResourceAnimationDrawableIdHelper getInstance() {
    if (null != sResourceAnimationDrawableIdHelper) {
      return sResourceAnimationDrawableIdHelper;
    } else {
      synchronized (ResourceAnimationDrawableIdHelper.class) {
        if (null != sResourceAnimationDrawableIdHelper) {
          return sResourceAnimationDrawableIdHelper;
        } else {
          sResourceAnimationDrawableIdHelper = new ResourceAnimationDrawableIdHelper();
          return sResourceAnimationDrawableIdHelper;
        }
      }
    }
  }

  /**
   * Drops every cached id, including cached misses.
   */
  public synchronized void clear() {
    mResourceAnimationDrawableIdMap.clear();
  }

  public int getResourceAnimationDrawableId(Context context, @Nullable String resName) {
    if (resName == null || resName.isEmpty()) {
      return 0;
    }
    // Normalizing before the cache lookup lets "Loading-Spinner" and "loading_spinner" share one
    // entry.
    resName = resName.toLowerCase().replace("-", "_");
    synchronized (this) {
      if (mResourceAnimationDrawableIdMap.containsKey(resName)) {
        return mResourceAnimationDrawableIdMap.get(resName);
      }
      int id = context.getResources().getIdentifier(resName, "anim", context.getPackageName());
      // A lookup that fails both ways leaves id at 0, and that 0 is cached too, so later calls
      // skip the lookup until clear.
      if (id == 0) {
        try {
          Class drawable = Class.forName(String.format("%s.R$anim", context.getPackageName()));
          Field field = drawable.getDeclaredField(resName);
          field.setAccessible(true);
          Object obj = field.get(null);
          id = (int) obj;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      mResourceAnimationDrawableIdMap.put(resName, id);
      return id;
    }
  }

  public @Nullable
  AnimationDrawable getResourceAnimationDrawable(Context context, @Nullable String resName) {
    int resId = getResourceAnimationDrawableId(context, resName);
    // Only a positive id loads the drawable, which must be an AnimationDrawable for the cast to
    // succeed.
    return resId > 0 ? (AnimationDrawable) context.getResources().getDrawable(resId) : null;
  }
}
