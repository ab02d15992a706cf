/*
 * Stores JS bridge strings by key in a single CIPStorageCenter store named jsbridge_storage, using
 * the CONFIG_NON_USER_CACHE type. A null context turns each call into a no-op.
 */
package com.dianping.titans.utils

import android.content.Context
import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.android.cipstorage.StorageType
import com.meituan.android.paladin.PaladinResources

object JsBridgeStorage {
  fun save(context: Context?, key: String?, value: String?) {
    if (context != null) {
      CIPStorageCenter.instance(context, "jsbridge_storage").setString(key, value, StorageType.CONFIG_NON_USER_CACHE)
    }
  }

  @JvmStatic
  fun load(context: Context?, key: String?): String {
    // A null context and a missing key both return an empty string, so callers cannot tell them
    // apart.
    return if (context != null) {
      CIPStorageCenter.instance(context, "jsbridge_storage").getString(key, "", StorageType.CONFIG_NON_USER_CACHE)
    } else {
      ""
    }
  }

  /** Removes the key; the store writes at once, so it is gone when this returns. */
  @JvmStatic
  fun remove(context: Context?, key: String?) {
    if (context != null) {
      CIPStorageCenter.instance(context, "jsbridge_storage").remove(key)
    }
  }

  init {
    PaladinResources.register("")
  }
}
