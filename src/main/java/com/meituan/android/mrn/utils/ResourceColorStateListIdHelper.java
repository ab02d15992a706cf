/*
 * Looks up the id of a color resource by name and caches each result in one shared, lazily created
 * instance. A name is lowercased and '-' becomes '_'. It is then resolved through the resource
 * table and, failing that, through a static field of the package's R$color class;
 * getResourceColorStateList turns a positive id into a ColorStateList.
 */
package com.meituan.android.mrn.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;

import com.meituan.android.paladin.b;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ResourceColorStateListIdHelper {
  private Map<String, Integer> mResourceColorStateListIdMap;
  private static volatile ResourceColorStateListIdHelper sResourceColorStateListIdHelper;

  static {
    b.a("28ef8365bc34577301a077be6238615f");
  }

  private ResourceColorStateListIdHelper() {
    mResourceColorStateListIdMap = new HashMap<>();
  }

  public static ResourceColorStateListIdHelper getInstance() {
    if (null != sResourceColorStateListIdHelper) {
      return sResourceColorStateListIdHelper;
    } else {
      synchronized (ResourceColorStateListIdHelper.class) {
        if (null != sResourceColorStateListIdHelper) {
          return sResourceColorStateListIdHelper;
        } else {
          sResourceColorStateListIdHelper = new ResourceColorStateListIdHelper();
          return sResourceColorStateListIdHelper;
        }
      }
    }
  }

  public synchronized void clear() {
    mResourceColorStateListIdMap.clear();
  }

  public int getResourceColorStateListId(Context context, @Nullable String resName) {
    if (resName == null || resName.isEmpty()) {
      return 0;
    }
    // Normalizing first means "Text-Primary" and "text_primary" share a cache entry.
    resName = resName.toLowerCase().replace("-", "_");
    synchronized (this) {
      if (mResourceColorStateListIdMap.containsKey(resName)) {
        return mResourceColorStateListIdMap.get(resName);
      }
      int id = context.getResources().getIdentifier(resName, "color", context.getPackageName());
      // If neither lookup finds the name, id stays 0 and that 0 is cached as well, so the miss is
      // not retried until clear.
      if (id == 0) {
        try {
          Class color = Class.forName(String.format("%s.R$color", context.getPackageName()));
          Field field = color.getDeclaredField(resName);
          field.setAccessible(true);
          Object obj = field.get(null);
          id = (int) obj;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      mResourceColorStateListIdMap.put(resName, id);
      return id;
    }
  }

  public @Nullable
  ColorStateList getResourceColorStateList(Context context, @Nullable String resName) {
    ColorStateList result = null;
    int resId = getResourceColorStateListId(context, resName);
    // From API 23 the themed overload is used, so theme references in the list resolve against the
    // context's theme; earlier versions use the unthemed one. A missing name gives null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      result = resId > 0 ? context.getResources().getColorStateList(resId, context.getTheme()) : null;
    } else {
      result = resId > 0 ? context.getResources().getColorStateList(resId) : null;
    }
    return result;
  }
}
